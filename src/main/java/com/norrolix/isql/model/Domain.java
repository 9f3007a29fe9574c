/*
 * Plain data holder describing one domain: name, check constraint, data type with size and scale,
 * default value and schema. Size and scale are stored as text, so callers format or parse them
 * themselves; every field starts as null.
 */
package com.norrolix.isql.model;

/**
 * 域的定义
 */
public class Domain {

	private String name; // 域名
	private String constraintValue; // 检查约束
	private String dataType; // 数据类型
	/**
	 * Stored as text, so an absent length is null rather than zero.
	 */
	private String size; // 长度
	private String scale; // 刻度
	private String defaultValue; // 缺省值
	private String schemaName; // 模式名

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getConstraintValue() {
		return constraintValue;
	}

	public void setConstraintValue(String constraintValue) {
		this.constraintValue = constraintValue;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getScale() {
		return scale;
	}

	public void setScale(String scale) {
		this.scale = scale;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}
}
