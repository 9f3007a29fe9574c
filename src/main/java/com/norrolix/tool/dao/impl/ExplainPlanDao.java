/*
 * Reads the node-name view into a new HashMap from NAME to DESC_CONTENT on each call, through
 * JdbcDao.select with a result set processor. A NAME that occurs more than once keeps the value
 * from the last row read.
 */
package com.norrolix.tool.dao.impl;

import com.norrolix.common.persistence.dao.JdbcDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.tool.dao.IExplainPlanDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

@Service
public class ExplainPlanDao extends JdbcDao implements IExplainPlanDao {

	/**
	 * 从V$SQL_NODE_NAME读出节点名称（NAME）到描述（DESC_CONTENT）的映射。
	 */
	@Override
	public Map<String, String> getNodeMap() {
		return super.select("select NAME, DESC_CONTENT from V$SQL_NODE_NAME", new ResultSetProcessor<Map<String, String>>() { //$NON-NLS-1$
			@Override
			public Map<String, String> process(ResultSet rs) throws SQLException {
				// A fresh map is built on every call, so a map a caller already holds is not
				// changed by later calls.
				Map<String, String> nodeMap = new HashMap<String, String>();
				while (rs.next()) {
					nodeMap.put(rs.getString(1), rs.getString(2));
				}
				return nodeMap;
			}
		});
	}
}
