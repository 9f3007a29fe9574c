package com.norrolix.isql.dao;

import java.util.List;

/**
 * 列信息的数据访问
 */
public interface IColumnDao {

	/**
	 * 获取表的列名，"S.T"在第一个点处分成模式名和表名
	 * @param tableName 表名
	 * @return 列名列表
	 */
	List<String> getColumnNames(String tableName);

	/**
	 * 获取列注释
	 * @return 注释，没有时为null
	 */
	String getColumnComment(String schName, String tvName, String colName);
}
