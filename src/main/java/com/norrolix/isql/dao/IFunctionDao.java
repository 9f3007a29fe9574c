package com.norrolix.isql.dao;

import java.util.List;

/**
 * 函数的数据访问
 */
public interface IFunctionDao {

	/**
	 * 获取当前模式的函数名
	 * @return 函数名列表
	 */
	List<String> getFunctionNames();

	/**
	 * 获取模式中有权限的函数名
	 * @param id 模式ID
	 * @param pid 模式所属用户ID
	 * @return 函数名列表
	 */
	List<String> getSchemaFunctionNames(int id, int pid);
}
