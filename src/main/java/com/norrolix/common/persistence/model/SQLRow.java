/*
 * Holds one result row's column values in an array, plus a numeric row id. The array constructor
 * copies its input, while setValues and getValues share the caller's array.
 */
package com.norrolix.common.persistence.model;

/**
 * 结果集的一行。相等性按对象本身判断，行值修改后仍能在集合中找到。
 */
public class SQLRow implements Cloneable {

	private Object[] values; // 各列的值
	private long rowId; // 行号

	/**
	 * 创建空行
	 * @param columnCount 列数
	 */
	public SQLRow(int columnCount) {
		this.values = new Object[columnCount];
	}

	/**
	 * 创建行，复制传入的值
	 * @param values 各列的值
	 */
	public SQLRow(Object[] values) {
		this.values = new Object[values.length];
		System.arraycopy(values, 0, this.values, 0, values.length);
	}

	public Object getValue(int index) {
		return values[index];
	}

	public void setValue(int index, Object value) {
		values[index] = value;
	}

	public Object[] getValues() {
		return values;
	}

	public void setValues(Object[] values) {
		this.values = values;
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	/**
	 * 复制行，值数组也复制，修改原行不影响副本
	 */
	public Object clone() {
		try {
			SQLRow row = (SQLRow) super.clone();
			// super.clone copies fields shallowly, so the values array is cloned as well. The
			// value objects themselves, such as byte arrays, stay shared.
			row.values = values.clone();
			return row;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}
}
