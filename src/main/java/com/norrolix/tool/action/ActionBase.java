package com.norrolix.tool.action;

import com.norrolix.tool.WorkbenchManager;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

/**
 * 动作的基类。
 * <p>
 * 子类常是视图类的内部类，直接调用外部类的方法，所以这里只声明getShell，不声明其它方法名。
 */
public class ActionBase extends Action {

	/**
	 * 构造函数
	 */
	public ActionBase() {
		super();
	}

	/**
	 * 构造函数
	 * @param text 文本
	 * @param style 样式，如IAction.AS_CHECK_BOX
	 */
	public ActionBase(String text, int style) {
		super(text, style);
	}

	/**
	 * 获取当前窗口的Shell
	 * @return Shell
	 */
	public Shell getShell() {
		return WorkbenchManager.getActiveShell();
	}
}
