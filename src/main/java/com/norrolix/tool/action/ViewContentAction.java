/*
 * Opens a content dialog for the value that operator supplies. run builds the dialog through
 * createViewContentDialog, which subclasses may override, passes the font and LOB limit set on
 * this action, and then opens it. Each run creates a new dialog, so a setter affects only dialogs
 * opened after it is called. The editable flag goes to the dialog's constructor.
 */
package com.norrolix.tool.action;

import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;

import org.eclipse.swt.graphics.Font;

/**
 * 查看内容动作：打开内容对话框显示operator中的值，可编辑时确定后由operator保存。
 */
public class ViewContentAction extends ActionBase {
	// 对话框标题
	protected String dialogTitle;

	// 值的来源与去处
	protected TableViewContentOperator operator;

	// 是否可编辑
	protected boolean editable;

	// 内容字体
	private Font font;

	// 大对象显示上限，单位MB
	private int maxLobSize = 10;

	/**
	 * 构造函数
	 * @param text 动作文本
	 * @param dialogTitle 对话框标题
	 * @param operator 值的来源与去处
	 */
	public ViewContentAction(String text, String dialogTitle, TableViewContentOperator operator) {
		super();
		setText(text);
		setId("com.norrolix.ui.action.edit.viewContent"); //$NON-NLS-1$
		this.dialogTitle = dialogTitle;
		this.operator = operator;
	}

	/**
	 * 创建内容对话框，子类可重载
	 * @return 内容对话框
	 */
	protected AbstractViewContentDialog createViewContentDialog() {
		return new TableViewContentDialog(getShell(), dialogTitle, operator, editable);
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * The limit is in MB, defaults to 10, and is passed to the dialog on every run.
	 */
	public void setMaxLobSize(int maxLobSize) {
		this.maxLobSize = maxLobSize;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void run() {
		AbstractViewContentDialog dialog = createViewContentDialog();
		dialog.setFont(font);
		dialog.setMaxLobSize(maxLobSize);
		dialog.open();
	}
}
