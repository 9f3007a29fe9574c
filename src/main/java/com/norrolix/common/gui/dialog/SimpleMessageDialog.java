/*
 * Wraps JFace message and error dialogs, using the display's active shell when the given parent is
 * null or disposed. openCustom lets each button return its own value: MessageDialog knows buttons
 * only by index, so the constructor maps the default id to an index and buttonPressed maps the
 * pressed index back to the caller's id. openError with a Throwable lists each stack trace line as
 * a child status, which ErrorDialog shows under Details.
 */
package com.norrolix.common.gui.dialog;

import com.norrolix.common.i18n.Messages;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 简单消息对话框：错误、确认和自定义按钮的消息框。父窗口为null时使用当前活动窗口。
 */
public class SimpleMessageDialog extends MessageDialog {
	private static final String PLUGIN_ID = "com.norrolix.isql"; //$NON-NLS-1$

	// 各按钮的返回值
	private int[] buttonIds;

	private SimpleMessageDialog(Shell parentShell, String title, String message, int kind, String[] labels,
			int[] buttonIds, int defaultId) {
		// E.g. ids {YES_ID, NO_ID, CANCEL_ID} with default NO_ID give default index 1.
		super(parentShell, title, null, message, kind, labels, indexOf(buttonIds, defaultId));
		this.buttonIds = buttonIds;
	}

	private static int indexOf(int[] ids, int id) {
		for (int i = 0; i < ids.length; i++) {
			if (ids[i] == id) {
				return i;
			}
		}
		// An id not in the array makes the first button the default.
		return 0;
	}

	@Override
	protected void buttonPressed(int buttonIndex) {
		// MessageDialog的按钮id是按钮序号，返回调用者给定的值
		setReturnCode(buttonIds[buttonIndex]);
		close();
	}

	/**
	 * 显示错误消息
	 * @param shell 父窗口，可为null
	 * @param message 消息
	 */
	public static void openError(Shell shell, String message) {
		MessageDialog.openError(getShell(shell), Messages.getMessage("common.gui.dialog.simple_message_dialog.error"), //$NON-NLS-1$
				message);
	}

	/**
	 * 显示错误消息，详细信息中是异常的堆栈
	 * @param shell 父窗口，可为null
	 * @param message 消息
	 * @param t 异常
	 */
	public static void openError(Shell shell, String message, Throwable t) {
		if (t == null) {
			openError(shell, message);
			return;
		}
		// The class name stands in when the exception has no message.
		String reason = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, reason, t);
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		// Splits on LF or CRLF; tabs become four spaces so frame lines keep their indent in the
		// details list.
		for (String line : writer.toString().split("\r?\n")) { //$NON-NLS-1$
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    "))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ErrorDialog.openError(getShell(shell), Messages.getMessage("common.gui.dialog.simple_message_dialog.error"), //$NON-NLS-1$
				message, status);
	}

	/**
	 * 显示是/否/取消的确认框
	 * @param shell 父窗口，可为null
	 * @param message 消息
	 * @return IDialogConstants.YES_ID、NO_ID，关闭或取消为CANCEL_ID
	 */
	public static int openQuestionConfirm(Shell shell, String message) {
		return openCustom(shell, QUESTION, Messages.getMessage("common.gui.dialog.simple_message_dialog.confirm"), //$NON-NLS-1$
				message, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
						IDialogConstants.CANCEL_LABEL }, new int[] { IDialogConstants.YES_ID,
						IDialogConstants.NO_ID, IDialogConstants.CANCEL_ID }, IDialogConstants.YES_ID);
	}

	/**
	 * 显示自定义按钮的消息框
	 * @param shell 父窗口，可为null
	 * @param kind 类型，MessageDialog.ERROR、WARNING、QUESTION等
	 * @param title 标题
	 * @param message 消息
	 * @param labels 按钮文字
	 * @param buttonIds 各按钮的返回值
	 * @param defaultId 默认按钮的返回值
	 * @return 所按按钮的返回值；直接关闭时为CANCEL_ID
	 */
	public static int openCustom(Shell shell, int kind, String title, String message, String[] labels,
			int[] buttonIds, int defaultId) {
		SimpleMessageDialog dialog = new SimpleMessageDialog(getShell(shell), title, message, kind, labels,
				buttonIds, defaultId);
		dialog.setReturnCode(IDialogConstants.CANCEL_ID);
		dialog.open();
		return dialog.getReturnCode();
	}

	private static Shell getShell(Shell shell) {
		if (shell != null && !shell.isDisposed()) {
			return shell;
		}
		// getActiveShell returns null when no shell is active, and the dialog then opens without a
		// parent.
		return Display.getDefault().getActiveShell();
	}
}
