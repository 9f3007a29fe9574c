package com.norrolix.common.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node whose children are loaded by {@link #loadChildren()} the first time they are asked for.
 */
public abstract class AbstractTreeNode implements ITreeNode {

	// 父节点
	protected ITreeNode parent;

	// 节点对象
	protected Object nodeObject;

	// 子节点
	private final List<ITreeNode> children = new ArrayList<ITreeNode>();

	// 子节点是否已加载
	private boolean loaded = false;

	public AbstractTreeNode() {
	}

	public AbstractTreeNode(ITreeNode parent) {
		this.parent = parent;
	}

	/**
	 * Loads the children with {@link #addChild(ITreeNode)}; a node without children does nothing.
	 */
	protected void loadChildren() {
	}

	public ITreeNode getParent() {
		return parent;
	}

	public void setParent(ITreeNode parent) {
		this.parent = parent;
	}

	public synchronized List<ITreeNode> getChildren() {
		if (!loaded) {
			loaded = true;
			loadChildren();
		}
		return children;
	}

	public boolean hasChildren() {
		return !getChildren().isEmpty();
	}

	public synchronized void addChild(ITreeNode child) {
		if (child instanceof AbstractTreeNode && ((AbstractTreeNode) child).parent == null) {
			((AbstractTreeNode) child).parent = this;
		}
		children.add(child);
	}

	public synchronized void removeChild(ITreeNode child) {
		children.remove(child);
	}

	public synchronized void removeChildren() {
		children.clear();
		loaded = false;
	}

	public Object getNodeObject() {
		return nodeObject;
	}

	public void setNodeObject(Object nodeObject) {
		this.nodeObject = nodeObject;
	}

	public String getText() {
		return nodeObject == null ? "" : nodeObject.toString(); //$NON-NLS-1$
	}
}
