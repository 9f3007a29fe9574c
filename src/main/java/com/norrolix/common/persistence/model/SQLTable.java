/*
 * Reads every row of a result set into memory at construction, without closing it, and serves the
 * rows by index or as an array. JdbcDao.select(String) builds it for small queries.
 */
package com.norrolix.common.persistence.model;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 全部读入内存的小结果集
 */
public class SQLTable {

	private String[] columnNames;
	private List<SQLRow> rows = new ArrayList<SQLRow>();

	/**
	 * 读入结果集的全部记录（不关闭结果集）
	 * @param rs 结果集
	 * @throws SQLException 读取出错
	 */
	public SQLTable(ResultSet rs) throws SQLException {
		ResultSetMetaData rsmd = rs.getMetaData();
		int columnCount = rsmd.getColumnCount();
		columnNames = new String[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columnNames[i] = rsmd.getColumnLabel(i + 1);
		}
		while (rs.next()) {
			SQLRow row = new SQLRow(columnCount);
			for (int i = 0; i < columnCount; i++) {
				// Values are kept exactly as getObject returns them, so LOB columns keep the
				// driver's Blob or Clob objects.
				row.setValue(i, rs.getObject(i + 1));
			}
			// Row ids are 1-based in read order, while getRow takes a 0-based index: getRow(0) has
			// row id 1.
			row.setRowId(rows.size() + 1);
			rows.add(row);
		}
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	/**
	 * 获取全部行
	 * @return SQLRow数组
	 */
	public Object[] getRows() {
		return rows.toArray(new SQLRow[rows.size()]);
	}

	/**
	 * 获取一行
	 * @param index 行序号，从0开始
	 * @return 行
	 */
	public SQLRow getRow(int index) {
		return rows.get(index);
	}
}
