/*
 * Refreshes the whole tree from the root of the selected node, or from the viewer's root when
 * nothing is selected.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.action.RefreshAction;
import com.norrolix.common.gui.navigator.node.ResourceNode;

/**
 * 刷新根节点动作类
 */
class RootRefreshAction extends RefreshAction 
{
    @Override
	public void run() 
    {
        Object element = getSelectionElement();
        // Both the element and its root are cast to ResourceNode.
        if (element == null){
            element = actionProvider.getResourceViewer().getRoot();
        }
        ((ResourceNode)((ResourceNode)element).getRoot()).refresh();
    }
}
