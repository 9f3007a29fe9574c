/*
 * Action that re-reads the folder chosen by getSelectionFolder and refreshes it in the tree.
 */
package com.norrolix.common.gui.navigator.action;

import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * 刷新选中的文件夹（选中文件时刷新其所在文件夹，没有选择时刷新根节点）。
 */
public class RefreshAction extends ResourceAction {

	public RefreshAction() {
		super(Messages.getMessage("common.gui.navigator.action.refresh_action.refresh")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
		// Binds the action to the workbench refresh command, so that command's key binding can run
		// it as a global handler.
		setActionDefinitionId("org.eclipse.ui.file.refresh"); //$NON-NLS-1$
	}

	@Override
	public void run() {
		getSelectionFolder().refresh();
	}
}
