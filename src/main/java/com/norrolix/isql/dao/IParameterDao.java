package com.norrolix.isql.dao;

import com.norrolix.isql.model.Parameter;

import java.sql.SQLException;
import java.util.List;

/**
 * SQL参数的数据访问
 */
public interface IParameterDao {

	/**
	 * 获取SQL中每个?参数的描述
	 * @param sql SQL语句
	 * @return 参数列表
	 * @throws SQLException 预编译出错
	 */
	List<Parameter> getParameter(String sql) throws SQLException;
}
