/*
 * Adds display hooks to the model node. By default a node has no image and no actions, and the
 * expanded image falls back to the collapsed one.
 */
package com.norrolix.common.gui.tree;

import org.eclipse.jface.action.IAction;

/**
 * 界面树节点：在树模型节点之上增加图片和右键菜单动作，由CommonTreeViewer显示。
 */
public abstract class AbstractTreeNode extends com.norrolix.common.tree.AbstractTreeNode {

	/**
	 * 节点折叠时的图片键
	 * @return 图片键，null表示没有图片
	 */
	public String getCollapseImage() {
		return null;
	}

	/**
	 * 节点展开时的图片键
	 * @return 图片键，null表示没有图片
	 */
	public String getExpandImage() {
		return getCollapseImage();
	}

	/**
	 * 选中本节点时右键菜单中的动作
	 * @return 动作，null表示没有
	 */
	public IAction[] getSingleActions() {
		return null;
	}
}
