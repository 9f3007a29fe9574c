package com.norrolix.tool.dao;

import java.util.Map;

/**
 * 执行计划的数据访问。
 */
public interface IExplainPlanDao {

	/**
	 * 获取执行计划节点名称到描述的映射（当前会话的V$SQL_NODE_NAME）。
	 * @return 节点名称到描述的映射，不为null
	 */
	Map<String, String> getNodeMap();
}
