/*
 * Plain bean for one result-set filter condition; the three strings are stored exactly as given,
 * with no check on operator or value.
 */
package com.norrolix.isql.model;

/**
 * 结果集过滤条件：列、比较运算符和值
 */
public class ResultFilter {

	private String columnName; // 列名
	private String operator; // 比较运算符，如=、like
	private String value; // 比较值

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
