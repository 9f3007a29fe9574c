package com.norrolix.tool.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * 异常对话框：显示提示信息与异常的原因，可展开查看异常堆栈。
 */
public class ExceptionDialog {
	// 状态所属插件
	private static final String PLUGIN_ID = "com.norrolix.isql"; //$NON-NLS-1$

	private ExceptionDialog() {
	}

	/**
	 * 显示异常，带堆栈详细信息。
	 * @param shell 父Shell
	 * @param message 提示信息
	 * @param t 异常
	 */
	public static void showException(Shell shell, String message, Throwable t) {
		showException(shell, message, t, true);
	}

	/**
	 * 显示异常。
	 * @param shell 父Shell
	 * @param message 提示信息
	 * @param t 异常
	 * @param showDetail 是否可展开查看异常堆栈
	 */
	public static void showException(Shell shell, String message, Throwable t, boolean showDetail) {
		String reason = getReason(t);
		IStatus status;
		if (showDetail && t != null) {
			MultiStatus multiStatus = new MultiStatus(PLUGIN_ID, IStatus.ERROR, reason, t);
			StringWriter writer = new StringWriter();
			t.printStackTrace(new PrintWriter(writer));
			for (String line : writer.toString().split("\r\n|\r|\n")) { //$NON-NLS-1$
				multiStatus.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    "))); //$NON-NLS-1$ //$NON-NLS-2$
			}
			status = multiStatus;
		} else {
			status = new Status(IStatus.ERROR, PLUGIN_ID, reason);
		}
		ErrorDialog.openError(shell, null, message == null || message.length() == 0 ? reason : message, status);
	}

	/**
	 * 显示一般异常：只有提示信息与原因，没有堆栈。
	 * @param shell 父Shell
	 * @param message 提示信息
	 * @param e 异常
	 */
	public static void showCommonException(Shell shell, String message, Exception e) {
		showException(shell, message, e, false);
	}

	/**
	 * 取得异常的原因：异常链中最内层有信息的异常的信息。
	 * @param t 异常
	 * @return 原因
	 */
	private static String getReason(Throwable t) {
		String reason = null;
		for (Throwable c = t; c != null; c = c.getCause() == c ? null : c.getCause()) {
			if (c.getMessage() != null && c.getMessage().trim().length() > 0) {
				reason = c.getMessage();
			}
		}
		if (reason == null) {
			reason = t == null ? "" : t.getClass().getName(); //$NON-NLS-1$
		}
		return reason;
	}
}
