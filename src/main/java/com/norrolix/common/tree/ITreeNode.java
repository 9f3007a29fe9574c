package com.norrolix.common.tree;

import java.util.List;

/**
 * A node of a tree model.
 */
public interface ITreeNode {

	/**
	 * @return the parent node, null for a root
	 */
	ITreeNode getParent();

	/**
	 * @return the children, loaded on first use
	 */
	List<ITreeNode> getChildren();

	/**
	 * @return whether the node has children
	 */
	boolean hasChildren();

	/**
	 * Adds a child at the end.
	 * @param child 子节点
	 */
	void addChild(ITreeNode child);

	/**
	 * Removes one child.
	 * @param child 子节点
	 */
	void removeChild(ITreeNode child);

	/**
	 * Drops all children; they are loaded again on next use.
	 */
	void removeChildren();

	/**
	 * @return the object the node stands for
	 */
	Object getNodeObject();

	/**
	 * @return the label of the node
	 */
	String getText();
}
