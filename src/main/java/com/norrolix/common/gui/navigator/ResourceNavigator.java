/*
 * Common navigator view whose input is the subclass's root node. When the created viewer is a
 * ResourceTreeViewer and the root a ResourceNode, the root is linked to that viewer.
 */
package com.norrolix.common.gui.navigator;

import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.tree.ITreeNode;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;

/**
 * 资源导航视图：显示getRoot()之下的节点。视图的树应为ResourceTreeViewer
 * （在createCommonViewerObject中创建），内容和动作由plugin.xml中绑定到视图ID的navigatorContent提供。
 */
public abstract class ResourceNavigator extends CommonNavigator {

	/**
	 * 根节点，作为树的输入
	 * @return 根节点
	 */
	protected abstract ITreeNode getRoot();

	@Override
	protected CommonViewer createCommonViewer(Composite parent) {
		CommonViewer viewer = super.createCommonViewer(parent);
		// Only the root holds the viewer; other nodes reach it through ResourceNode.getTree.
		if (getRoot() instanceof ResourceNode && viewer instanceof ResourceTreeViewer) {
			((ResourceNode) getRoot()).setTree((ResourceTreeViewer) viewer);
			// 视图重新打开时重新读取
			getRoot().removeChildren();
		}
		return viewer;
	}

	@Override
	protected Object getInitialInput() {
		return getRoot();
	}
}
