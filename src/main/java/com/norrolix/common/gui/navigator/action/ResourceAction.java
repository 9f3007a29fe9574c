/*
 * Navigator action that tracks the tree selection as a listener. registerAction adds it to the
 * viewer and sets actionProvider, which getSelectionFolder uses to reach the root.
 */
package com.norrolix.common.gui.navigator.action;

import com.norrolix.common.gui.navigator.node.FileNode;
import com.norrolix.common.gui.navigator.node.ResourceNode;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * 资源导航视图的动作：注册到ResourceActionProvider后跟随树的选择。
 */
public class ResourceAction extends Action implements ISelectionChangedListener {

	/**
	 * 注册本动作的提供者
	 */
	protected ResourceActionProvider actionProvider;

	// 树的当前选择
	private IStructuredSelection selection = StructuredSelection.EMPTY;

	public ResourceAction() {
	}

	/**
	 * 构造函数
	 * @param text 动作文字
	 */
	public ResourceAction(String text) {
		super(text);
	}

	public void selectionChanged(SelectionChangedEvent event) {
		ISelection s = event.getSelection();
		// A non-structured selection becomes EMPTY, so getSelectionElement returns null rather
		// than failing.
		selection = s instanceof IStructuredSelection ? (IStructuredSelection) s : StructuredSelection.EMPTY;
	}

	/**
	 * @return 当前选择
	 */
	public IStructuredSelection getSelection() {
		return selection;
	}

	/**
	 * @return 第一个选中的元素，没有选择时为null
	 */
	public Object getSelectionElement() {
		return selection.getFirstElement();
	}

	/**
	 * 动作所针对的文件夹：选中的文件夹，选中文件时为其所在文件夹，没有选择时为根节点
	 * @return 文件夹节点
	 */
	protected ResourceNode getSelectionFolder() {
		Object element = getSelectionElement();
		if (element instanceof FileNode) {
			// The file's parent must be a ResourceNode.
			return (ResourceNode) ((FileNode) element).getParent();
		}
		if (element instanceof ResourceNode) {
			return (ResourceNode) element;
		}
		// With no selection this needs actionProvider set by registerAction and a
		// ResourceTreeViewer in the view; otherwise it fails with a NullPointerException.
		return (ResourceNode) actionProvider.getResourceViewer().getRoot();
	}
}
