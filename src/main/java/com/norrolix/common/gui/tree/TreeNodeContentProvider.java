/*
 * Serves ITreeNode trees to a JFace tree viewer. The top-level elements are the input's children,
 * so the input node itself is never shown, and anything that is not an ITreeNode has no children.
 */
package com.norrolix.common.gui.tree;

import com.norrolix.common.tree.ITreeNode;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * ITreeNode树的内容提供者：输入和各节点的子节点为下级。
 */
public class TreeNodeContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof ITreeNode) {
			return ((ITreeNode) parentElement).getChildren().toArray();
		}
		return new Object[0];
	}

	public Object getParent(Object element) {
		return element instanceof ITreeNode ? ((ITreeNode) element).getParent() : null;
	}

	public boolean hasChildren(Object element) {
		return element instanceof ITreeNode && ((ITreeNode) element).hasChildren();
	}
}
