package com.norrolix.common.persistence.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 结果集处理器：把查询结果转换成调用方需要的对象
 * @param <T> 处理结果类型
 */
public interface ResultSetProcessor<T> {

	/**
	 * 处理结果集
	 * @param rs 结果集；语句没有产生结果集时为null
	 * @return 处理结果
	 * @throws SQLException 读取结果集出错
	 */
	T process(ResultSet rs) throws SQLException;
}
