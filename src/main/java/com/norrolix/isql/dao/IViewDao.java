package com.norrolix.isql.dao;

import java.util.List;

/**
 * 视图的数据访问
 */
public interface IViewDao {

	/**
	 * 获取当前模式的视图名
	 * @return 视图名列表
	 */
	List<String> getViewNames();

	/**
	 * 获取模式中有权限的视图名
	 * @param id 模式ID
	 * @param pid 模式所属用户ID
	 * @return 视图名列表
	 */
	List<String> getSchemaViewNames(int id, int pid);
}
