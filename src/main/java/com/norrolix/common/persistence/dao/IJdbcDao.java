package com.norrolix.common.persistence.dao;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;

/**
 * 在当前会话的连接上执行任意SQL
 */
public interface IJdbcDao {

	/**
	 * 执行SQL，把产生的结果集（没有时为null）交给处理器
	 * @param sql SQL语句
	 * @param processor 结果集处理器；LazyResultSetProcessor得到的结果集保持打开
	 * @return 处理器的结果
	 */
	<T> T execute(String sql, ResultSetProcessor<T> processor);
}
