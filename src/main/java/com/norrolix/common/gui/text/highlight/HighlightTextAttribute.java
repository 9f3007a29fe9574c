/*
 * Holds a foreground color, a background color and SWT style bits that can all be changed after
 * creation. toTextAttribute turns the current values into a new JFace TextAttribute on each call,
 * so a token that reads it picks up later edits.
 */
package com.norrolix.common.gui.text.highlight;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.graphics.Color;

/**
 * 可修改的文本属性（前景色、背景色、字体样式）。
 * JFace的TextAttribute不可修改，高亮时按当前值生成。
 */
public class HighlightTextAttribute {
	private Color foreground;
	/**
	 * Null until setBackground is called, because the constructor does not set it.
	 */
	private Color background;
	private int style;

	/**
	 * 构造函数
	 * @param foreground 前景色，可为null
	 * @param style SWT.NORMAL、SWT.BOLD、SWT.ITALIC的组合
	 */
	public HighlightTextAttribute(Color foreground, int style) {
		this.foreground = foreground;
		this.style = style;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * 按当前值生成JFace文本属性
	 * @return 文本属性
	 */
	public TextAttribute toTextAttribute() {
		return new TextAttribute(foreground, background, style);
	}
}
