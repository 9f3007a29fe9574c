/*
 * Centers a shell and switches shell cursors between the system wait cursor and the default one.
 * The no-argument cursor methods walk every shell of the calling thread's display and hand each
 * one to the per-shell overloads. Those overloads skip null or disposed shells.
 */
package com.norrolix.common.gui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * SWT常用操作：窗口居中、忙光标。
 */
public class SWTUtility {

	private SWTUtility() {
	}

	/**
	 * 窗口居中：有可见的父窗口时相对父窗口，否则相对所在显示器
	 * @param shell 窗口
	 */
	public static void centerShell(Shell shell) {
		Rectangle area;
		// The parent's outer bounds are used only while the parent is visible; a hidden parent
		// falls back to the client area of the shell's monitor.
		if (shell.getParent() != null && shell.getParent().isVisible()) {
			area = shell.getParent().getBounds();
		} else {
			area = shell.getMonitor().getClientArea();
		}
		Rectangle bounds = shell.getBounds();
		// Example: an area at x=100 that is 800 wide and a shell 300 wide give x = 100 + 250 =
		// 350. A shell wider than the area gives a negative offset, which the clamp below raises
		// to 0.
		int x = area.x + (area.width - bounds.width) / 2;
		int y = area.y + (area.height - bounds.height) / 2;
		shell.setLocation(Math.max(x, 0), Math.max(y, 0));
	}

	/**
	 * 当前显示的所有窗口显示忙光标
	 */
	public static void showBusyCursor() {
		// Display.getCurrent() is null off a UI thread, so the call simply returns there.
		Display display = Display.getCurrent();
		if (display == null) {
			return;
		}
		for (Shell shell : display.getShells()) {
			showBusyCursor(shell);
		}
	}

	/**
	 * 当前显示的所有窗口恢复普通光标
	 */
	public static void showNormalCursor() {
		Display display = Display.getCurrent();
		if (display == null) {
			return;
		}
		for (Shell shell : display.getShells()) {
			showNormalCursor(shell);
		}
	}

	/**
	 * 窗口显示忙光标
	 * @param shell 窗口，可为null
	 */
	public static void showBusyCursor(Shell shell) {
		if (shell != null && !shell.isDisposed()) {
			Cursor cursor = shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT);
			shell.setCursor(cursor);
		}
	}

	/**
	 * 窗口恢复普通光标
	 * @param shell 窗口，可为null
	 */
	public static void showNormalCursor(Shell shell) {
		if (shell != null && !shell.isDisposed()) {
			shell.setCursor(null);
		}
	}
}
