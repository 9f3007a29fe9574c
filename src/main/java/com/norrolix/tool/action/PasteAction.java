/*
 * Sets up a paste action with localized text and tooltip and binds it to the workbench paste
 * command id. It sets no image, and subclasses supply run.
 */
package com.norrolix.tool.action;

import com.norrolix.common.i18n.Messages;

import org.eclipse.ui.IWorkbenchCommandConstants;

/**
 * 粘贴动作，子类实现run。
 */
public class PasteAction extends ActionBase {

	/**
	 * 构造函数
	 */
	public PasteAction() {
		setText(Messages.getMessage("tool.action.paste")); //$NON-NLS-1$
		setToolTipText(Messages.getMessage("tool.action.paste")); //$NON-NLS-1$
		setActionDefinitionId(IWorkbenchCommandConstants.EDIT_PASTE);
	}
}
