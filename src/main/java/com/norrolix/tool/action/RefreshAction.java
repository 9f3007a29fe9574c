/*
 * Sets up a refresh action: localized text and tooltip from one message key, the refresh image,
 * and the workbench file-refresh command id as its action definition id. Subclasses supply run.
 */
package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IWorkbenchCommandConstants;

/**
 * 刷新动作，子类实现run。
 */
public class RefreshAction extends ActionBase {

	/**
	 * 构造函数
	 */
	public RefreshAction() {
		setText(Messages.getMessage("tool.action.refresh")); //$NON-NLS-1$
		setToolTipText(Messages.getMessage("tool.action.refresh")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.REFRESH));
		setActionDefinitionId(IWorkbenchCommandConstants.FILE_REFRESH);
	}
}
