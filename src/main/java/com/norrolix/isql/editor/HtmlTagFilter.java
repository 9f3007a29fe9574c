/*
 * Escapes &, <, > and the double quote as HTML entities, one character at a time, and returns an
 * empty string for null. All other characters, including the single quote, pass through unchanged.
 */
package com.norrolix.isql.editor;

/**
 * 导出HTML时转义文本中的HTML特殊字符。
 */
public class HtmlTagFilter {

	public static String filter(String text) {
		if (text == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder buffer = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '&':
				buffer.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				buffer.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				buffer.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				buffer.append("&quot;"); //$NON-NLS-1$
				break;
			default:
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
