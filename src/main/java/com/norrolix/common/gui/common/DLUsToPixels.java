/*
 * Converts vertical dialog units to pixels using the JFace dialog font's metrics, measured once on
 * the default display.
 */
package com.norrolix.common.gui.common;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;

/**
 * 对话框单位（DLU）换算为像素，按对话框字体计算。
 */
public class DLUsToPixels {
	private static FontMetrics fontMetrics;

	private DLUsToPixels() {
	}

	/**
	 * 垂直对话框单位换算为像素
	 * @param dlus 对话框单位
	 * @return 像素
	 */
	public static int convertVerticalDLUsToPixels(int dlus) {
		return Dialog.convertVerticalDLUsToPixels(getFontMetrics(), dlus);
	}

	private static FontMetrics getFontMetrics() {
		// The metrics are cached on first use; the GC used to measure them is disposed right away.
		if (fontMetrics == null) {
			GC gc = new GC(Display.getDefault());
			try {
				gc.setFont(JFaceResources.getDialogFont());
				fontMetrics = gc.getFontMetrics();
			} finally {
				gc.dispose();
			}
		}
		return fontMetrics;
	}
}
