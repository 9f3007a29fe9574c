package com.norrolix.isql.dao;

import java.util.List;

/**
 * 表的数据访问
 */
public interface ITableDao {

	/**
	 * 获取当前模式的表名
	 * @return 表名列表
	 */
	List<String> getTableNames();

	/**
	 * 获取模式中有权限的表名
	 * @param id 模式ID
	 * @param pid 模式所属用户ID
	 * @return 表名列表
	 */
	List<String> getSchemaTableNames(int id, int pid);
}
