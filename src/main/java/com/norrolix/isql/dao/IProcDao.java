package com.norrolix.isql.dao;

import java.util.List;

/**
 * 存储过程的数据访问
 */
public interface IProcDao {

	/**
	 * 获取当前模式的过程名
	 * @return 过程名列表
	 */
	List<String> getProcNames();

	/**
	 * 获取模式中有权限的过程名
	 * @param id 模式ID
	 * @param pid 模式所属用户ID
	 * @return 过程名列表
	 */
	List<String> getSchemaProcNames(int id, int pid);
}
