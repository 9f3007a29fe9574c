/*
 * Sets up a close-all action: localized text and tooltip from one message key, the close-all
 * image, and the workbench file-close-all command id as its action definition id. Subclasses
 * supply run.
 */
package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.ui.IWorkbenchCommandConstants;

/**
 * 关闭全部动作，子类实现run。
 */
public class CloseAllAction extends ActionBase {

	/**
	 * 构造函数
	 */
	public CloseAllAction() {
		setText(Messages.getMessage("tool.action.close_all")); //$NON-NLS-1$
		setToolTipText(Messages.getMessage("tool.action.close_all")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.CLOSE_ALL));
		setActionDefinitionId(IWorkbenchCommandConstants.FILE_CLOSE_ALL);
	}
}
