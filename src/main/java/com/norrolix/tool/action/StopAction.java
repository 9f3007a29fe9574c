/*
 * Sets up a stop action with localized text, tooltip and the stop image. Unlike most sibling
 * actions, it sets no action definition id. Subclasses supply run.
 */
package com.norrolix.tool.action;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.resource.image.Images;

/**
 * 停止动作，子类实现run。
 */
public class StopAction extends ActionBase {

	/**
	 * 构造函数
	 */
	public StopAction() {
		setText(Messages.getMessage("tool.action.stop")); //$NON-NLS-1$
		setToolTipText(Messages.getMessage("tool.action.stop")); //$NON-NLS-1$
		setImageDescriptor(ImageFactory.getImageDescriptor(Images.STOP));
	}
}
