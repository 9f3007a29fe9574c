/*
 * Tree viewer that uses TreeNodeContentProvider and takes labels from node text. Images are chosen
 * per expansion state through getNodeImage. Expanding or collapsing a node schedules a refresh of
 * that node so its image follows the new state. The context menu is rebuilt through
 * updatePopupMenu every time it opens. Subclasses change images or menus by overriding those two
 * methods.
 */
package com.norrolix.common.gui.tree;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.tree.ITreeNode;

import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * 通用树视图：显示ITreeNode树（根节点不显示），节点图片由getNodeImage决定，
 * 右键菜单由updatePopupMenu填充。
 */
public class CommonTreeViewer extends TreeViewer {

	/**
	 * 构造函数
	 * @param parent 父面板
	 * @param style 树的样式
	 */
	public CommonTreeViewer(Composite parent, int style) {
		super(parent, style);
		setContentProvider(new TreeNodeContentProvider());
		setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				// Elements that are not nodes fall back to String.valueOf.
				return element instanceof ITreeNode ? ((ITreeNode) element).getText() : String.valueOf(element);
			}

			public Image getImage(Object element) {
				if (element instanceof ITreeNode) {
					// The expansion state is read when the label is computed, which is why a
					// refresh follows each expansion change.
					return getNodeImage((ITreeNode) element, getExpandedState(element));
				}
				return null;
			}
		});
		// 展开或折叠时更新节点图片
		addTreeListener(new ITreeViewerListener() {
			public void treeExpanded(TreeExpansionEvent event) {
				updateImage(event.getElement());
			}

			public void treeCollapsed(TreeExpansionEvent event) {
				updateImage(event.getElement());
			}
		});
		MenuManager menuManager = new MenuManager();
		// Emptying the menu before each show lets updatePopupMenu add items for the current
		// selection without old items piling up.
		menuManager.setRemoveAllWhenShown(true);
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				updatePopupMenu(manager);
			}
		});
		getTree().setMenu(menuManager.createContextMenu(getTree()));
	}

	private void updateImage(final Object element) {
		// 展开状态在事件之后才改变
		getTree().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The runnable can run after the tree is gone, so disposal is checked first.
				// update with null properties refreshes both the label and the image.
				if (!getTree().isDisposed()) {
					update(element, null);
				}
			}
		});
	}

	/**
	 * 获取节点图片，默认取AbstractTreeNode的展开或折叠图片
	 * @param treeNode 节点
	 * @param expand 是否展开
	 * @return 图片，可为null
	 */
	public Image getNodeImage(ITreeNode treeNode, boolean expand) {
		if (treeNode instanceof AbstractTreeNode) {
			AbstractTreeNode node = (AbstractTreeNode) treeNode;
			String key = expand ? node.getExpandImage() : node.getCollapseImage();
			if (key != null) {
				return ImageFactory.getImage(key);
			}
		}
		return null;
	}

	/**
	 * 填充右键菜单，默认加入第一个选中节点的getSingleActions
	 * @param menuManager 菜单
	 */
	public void updatePopupMenu(IMenuManager menuManager) {
		ITreeNode[] nodes = getSelectionNodes();
		// Only the first selected node's actions are offered, even when several nodes are
		// selected.
		if (nodes.length > 0 && nodes[0] instanceof AbstractTreeNode) {
			IAction[] actions = ((AbstractTreeNode) nodes[0]).getSingleActions();
			if (actions != null) {
				for (IAction action : actions) {
					menuManager.add(action);
				}
			}
		}
	}

	/**
	 * 获取选中的节点
	 * @return 选中的节点，没有时为空数组
	 */
	public ITreeNode[] getSelectionNodes() {
		// Every selected element must be an ITreeNode; any other type fails at the cast.
		List<?> list = ((IStructuredSelection) getSelection()).toList();
		ITreeNode[] nodes = new ITreeNode[list.size()];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = (ITreeNode) list.get(i);
		}
		return nodes;
	}

	/**
	 * 设置根节点，显示其子节点
	 * @param root 根节点
	 */
	public void setRoot(ITreeNode root) {
		setInput(root);
	}

	/**
	 * 获取根节点
	 * @return 根节点
	 */
	public ITreeNode getRoot() {
		return (ITreeNode) getInput();
	}

	/**
	 * 选中节点并滚动到可见
	 * @param treeNode 节点
	 */
	public void setSelectionNode(ITreeNode treeNode) {
		// true reveals the node in the tree, scrolling and expanding as needed.
		setSelection(new StructuredSelection(treeNode), true);
	}

	/**
	 * 从树和其父节点中移除节点
	 * @param treeNode 节点
	 */
	public void removeNode(ITreeNode treeNode) {
		// The model is updated before the viewer. A node without a parent is only removed from the
		// viewer.
		if (treeNode.getParent() != null) {
			treeNode.getParent().removeChild(treeNode);
		}
		remove(treeNode);
	}
}
