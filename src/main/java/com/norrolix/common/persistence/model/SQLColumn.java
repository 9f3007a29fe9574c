/*
 * Holder for one result column's metadata, filled by SQLResultSet from ResultSetMetaData. Names
 * stored here are the ones matched against key and index columns when deciding updatability.
 */
package com.norrolix.common.persistence.model;

/**
 * 查询结果的列描述
 */
public class SQLColumn {

	private String name; // 列名
	private int type; // java.sql.Types类型
	private String typeName; // 数据库类型名
	private int size; // 长度或精度
	private int scale; // 刻度
	/**
	 * Defaults to true. SQLResultSet sets it false only when the driver reports columnNoNulls, so
	 * unknown nullability counts as nullable.
	 */
	private boolean allowNull = true; // 是否可为空

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isAllowNull() {
		return allowNull;
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}
}
