package com.norrolix.tool.dialog;

import com.norrolix.common.persistence.model.SQLColumn;

/**
 * 内容查看对话框的数据来源与去处：要显示的列和值，确定时由saveData写回。
 */
public class TableViewContentOperator {
	// 值所在的列
	private SQLColumn sqlColumn;

	// 值：null、字符串、字节数组、Blob/Clob或其它对象
	private Object data;

	public SQLColumn getSqlColumn() {
		return sqlColumn;
	}

	public void setSqlColumn(SQLColumn sqlColumn) {
		this.sqlColumn = sqlColumn;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	/**
	 * 保存对话框的结果，子类实现；默认不做任何事。
	 * @param data 编辑后的文本，fileWay时为文件路径
	 * @param setNull 是否置为NULL
	 * @param fileWay 是否从文件读入
	 * @param binary 文件是否作为二进制（BLOB）读入，否则作为文本（CLOB）
	 */
	public void saveData(Object data, boolean setNull, boolean fileWay, boolean binary) {
	}
}
