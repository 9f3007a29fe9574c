/*
 * Navigator viewer that relabels a node after it expands or collapses, so its image follows the
 * new state.
 */
package com.norrolix.common.gui.navigator;

import com.norrolix.common.tree.ITreeNode;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * 资源导航视图的树：输入即根节点（不显示），展开或折叠时更新节点图片。
 */
public class ResourceTreeViewer extends CommonViewer {

	/**
	 * 构造函数
	 * @param viewerId 视图ID（org.eclipse.ui.navigator.viewer中的viewerId）
	 * @param parent 父面板
	 * @param style 树的样式
	 */
	public ResourceTreeViewer(String viewerId, Composite parent, int style) {
		super(viewerId, parent, style);
		addTreeListener(new ITreeViewerListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				updateImage(event.getElement());
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				updateImage(event.getElement());
			}
		});
	}

	private void updateImage(final Object element) {
		// 展开状态在事件之后才改变
		getControl().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The control may be disposed before the queued runnable runs.
				if (!getControl().isDisposed()) {
					// Null properties relabel the element in full, so the label provider reads the
					// new expansion state.
					update(element, null);
				}
			}
		});
	}

	/**
	 * 根节点
	 * @return 树的输入
	 */
	public Object getRoot() {
		return super.getRoot();
	}

	/**
	 * 选中的节点
	 * @return 选中的节点，没有时为空数组
	 */
	public ITreeNode[] getSelectionNodes() {
		List<?> list = ((IStructuredSelection) getSelection()).toList();
		// Every selected element must be an ITreeNode, or toArray throws ArrayStoreException.
		return list.toArray(new ITreeNode[list.size()]);
	}
}
