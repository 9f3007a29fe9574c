/*
 * Sets up a copy action with localized text and tooltip and binds it to the workbench copy command
 * id. It sets no image, and subclasses supply run.
 */
package com.norrolix.tool.action;

import com.norrolix.common.i18n.Messages;

import org.eclipse.ui.IWorkbenchCommandConstants;

/**
 * 复制动作，子类实现run。
 */
public class CopyAction extends ActionBase {

	/**
	 * 构造函数
	 */
	public CopyAction() {
		setText(Messages.getMessage("tool.action.copy")); //$NON-NLS-1$
		setToolTipText(Messages.getMessage("tool.action.copy")); //$NON-NLS-1$
		setActionDefinitionId(IWorkbenchCommandConstants.EDIT_COPY);
	}
}
