/*
 * Carries the metadata of one ? placeholder in a SQL statement, in the terms JDBC
 * ParameterMetaData uses, together with the value the user entered for binding. It is a plain
 * bean: each field is set and read only through its own accessor, with no validation or derived
 * state.
 */
package com.norrolix.isql.model;

/**
 * SQL语句中一个?参数的描述和用户输入的值
 */
public class Parameter {

	private String name; // 参数名
	/**
	 * One of ParameterMetaData.parameterNoNulls, parameterNullable or parameterNullableUnknown;
	 * the field default 0 equals parameterNoNulls.
	 */
	private int nullable; // ParameterMetaData的可空常量
	private boolean signed; // 是否有符号
	private int parameterType; // java.sql.Types类型
	private String parameterTypeName; // 数据库类型名
	private int precision; // 精度
	private int scale; // 刻度
	private String parameterClassName; // Java类名
	/**
	 * A ParameterMetaData mode code; the field default 0 equals parameterModeUnknown.
	 */
	private int parameterMode; // 参数模式（输入、输出）
	/**
	 * Stays null until setValue is called.
	 */
	private Object value; // 绑定值

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNullable() {
		return nullable;
	}

	public void setNullable(int nullable) {
		this.nullable = nullable;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public int getParameterType() {
		return parameterType;
	}

	public void setParameterType(int parameterType) {
		this.parameterType = parameterType;
	}

	public String getParameterTypeName() {
		return parameterTypeName;
	}

	public void setParameterTypeName(String parameterTypeName) {
		this.parameterTypeName = parameterTypeName;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getParameterClassName() {
		return parameterClassName;
	}

	public void setParameterClassName(String parameterClassName) {
		this.parameterClassName = parameterClassName;
	}

	public int getParameterMode() {
		return parameterMode;
	}

	public void setParameterMode(int parameterMode) {
		this.parameterMode = parameterMode;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
