/*
 * Abstracts the editor text that the executor reads: full text, selection, line and offset
 * conversions, and setting the selection.
 */
package com.norrolix.isql.executor;

/**
 * 执行器看到的编辑器文档。
 */
public interface IDocument {

	/**
	 * 选择范围，x、y为选择的两端(顺序不定)
	 */
	public static class Point {
		public int x;
		public int y;

		public Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	String getText();

	String getSelectionText();

	Point getSelection();

	void setSelection(int start, int end);

	String getLineDelimiter();

	int getLineLength(int line);

	int getLineAtOffset(int offset);

	int getOffsetAtLine(int line);

	int getLineCount();
}
