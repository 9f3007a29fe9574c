package com.norrolix.isql.dao;

import java.util.Map;

/**
 * 模式的数据访问
 */
public interface ISchemaDao {

	/**
	 * 获取模式名到{ID, PID}的映射
	 * @return 模式名映射
	 */
	Map<String, Integer[]> getSchNameIdPid();

	/**
	 * 获取当前模式ID
	 * @return 当前模式ID
	 */
	int getCurrentSchID();
}
