/*
 * Caches one SWT Color per RGB value on the default display. A color is created on first request
 * and again if the cached one was disposed, and the method is synchronized around the shared map.
 */
package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * 颜色工厂：同一RGB共用一个颜色，调用者不要释放。
 */
public class ColorFactory {
	private static Map<RGB, Color> colors = new HashMap<RGB, Color>();

	private ColorFactory() {
	}

	/**
	 * 取得颜色
	 * @param rgb 颜色值
	 * @return 共享的颜色
	 */
	public static synchronized Color getColor(RGB rgb) {
		Color color = colors.get(rgb);
		if (color == null || color.isDisposed()) {
			color = new Color(Display.getDefault(), rgb);
			colors.put(rgb, color);
		}
		return color;
	}
}
