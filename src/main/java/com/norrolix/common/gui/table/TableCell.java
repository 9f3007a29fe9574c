package com.norrolix.common.gui.table;

/**
 * 表格单元格位置：行号（可用于getItem）和数据列号，行头的列号为-1。
 */
public class TableCell {
	private int row;
	private int column;

	/**
	 * 构造函数
	 * @param row 行号
	 * @param column 数据列号，行头为-1
	 */
	public TableCell(int row, int column) {
		this.row = row;
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
}
