/*
 * Sets up a select-all action with localized text and tooltip and binds it to the workbench
 * select-all command id. It sets no image, and subclasses supply run.
 */
package com.norrolix.tool.action;

import com.norrolix.common.i18n.Messages;

import org.eclipse.ui.IWorkbenchCommandConstants;

/**
 * 全选动作，子类实现run。
 */
public class SelectAllAction extends ActionBase {

	/**
	 * 构造函数
	 */
	public SelectAllAction() {
		setText(Messages.getMessage("tool.action.select_all")); //$NON-NLS-1$
		setToolTipText(Messages.getMessage("tool.action.select_all")); //$NON-NLS-1$
		setActionDefinitionId(IWorkbenchCommandConstants.EDIT_SELECT_ALL);
	}
}
