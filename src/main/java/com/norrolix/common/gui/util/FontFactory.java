/*
 * Caches one SWT Font per set of font data on the default display. A font is recreated if the
 * cached one was disposed, and the method is synchronized around the shared map.
 */
package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * 字体工厂：同一组字体数据共用一个字体，调用者不要释放。
 */
public class FontFactory {
	private static Map<String, Font> fonts = new HashMap<String, Font>();

	private FontFactory() {
	}

	/**
	 * 取得字体
	 * @param fontDatas 字体数据
	 * @return 共享的字体
	 */
	public static synchronized Font getFont(FontData[] fontDatas) {
		// The key joins each FontData's toString with ';'. Data a then b gives the key "a;b;", so
		// the same data in another order creates a separate font.
		StringBuilder key = new StringBuilder();
		for (FontData fontData : fontDatas) {
			key.append(fontData.toString()).append(';');
		}
		Font font = fonts.get(key.toString());
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getDefault(), fontDatas);
			fonts.put(key.toString(), font);
		}
		return font;
	}
}
