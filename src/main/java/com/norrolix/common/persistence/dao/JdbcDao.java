/*
 * Base for DAOs that run SQL on the connection of the current thread's session. Every query method
 * funnels into run. run registers its statement with StatementPool while it executes, so a stop
 * request can cancel it. It then hands the first result set to a ResultSetProcessor and closes the
 * statement, unless a LazyResultSetProcessor received an open result set.
 */
package com.norrolix.common.persistence.dao;

import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.persistence.model.SQLTable;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.ServiceException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

/**
 * JDBC数据访问的基类。连接每次都取自当前线程的会话（SessionContext），实例本身不保存连接；
 * SQLException包装为ServiceException抛出。
 */
public class JdbcDao implements IJdbcDao {

	/**
	 * 获取当前会话的连接，调用方不关闭它
	 * @return 连接
	 */
	protected Connection getConnection() {
		Session session = SessionContext.currentSession();
		Connection conn = session != null ? session.getConnection() : null;
		if (conn == null) {
			// Thrown both when the thread has no session and when the session exists but is not
			// connected.
			throw new ServiceException("No connected session", null); //$NON-NLS-1$
		}
		return conn;
	}

	public <T> T execute(String sql, ResultSetProcessor<T> processor) {
		return run(sql, null, processor);
	}

	/**
	 * 执行查询，结果集交给处理器
	 */
	protected <T> T select(String sql, ResultSetProcessor<T> processor) {
		return run(sql, null, processor);
	}

	/**
	 * 执行带参数的查询，参数按顺序绑定
	 */
	protected <T> T select(String sql, Object[] params, ResultSetProcessor<T> processor) {
		// params must not be null here, because Arrays.asList needs an array; SQL without
		// parameters goes through the two-argument select.
		return run(sql, Arrays.asList(params), processor);
	}

	/**
	 * 执行带参数的查询，参数按顺序绑定
	 */
	protected <T> T select(String sql, List<?> params, ResultSetProcessor<T> processor) {
		return run(sql, params, processor);
	}

	/**
	 * 执行查询，全部记录读入内存
	 * @return 结果表
	 */
	protected SQLTable select(String sql) {
		return run(sql, null, new ResultSetProcessor<SQLTable>() {
			public SQLTable process(ResultSet rs) throws SQLException {
				return rs == null ? null : new SQLTable(rs);
			}
		});
	}

	/**
	 * 执行SQL：跳过前面的影响行数找到第一个结果集，交给处理器（没有时传null）。
	 * 延迟处理器拿到的结果集和语句保持打开，其余用完即关闭。
	 */
	private <T> T run(String sql, List<?> params, ResultSetProcessor<T> processor) {
		Connection conn = getConnection();
		Statement stmt = null;
		ResultSet rs = null;
		boolean keepOpen = false;
		try {
			boolean isResultSet;
			if (params == null) {
				stmt = conn.createStatement();
				StatementPool.addStatement(conn, stmt);
				isResultSet = stmt.execute(sql);
			} else {
				PreparedStatement ps = conn.prepareStatement(sql);
				stmt = ps;
				StatementPool.addStatement(conn, stmt);
				// JDBC parameter indices start at 1, so list element i binds to placeholder i + 1.
				for (int i = 0; i < params.size(); i++) {
					ps.setObject(i + 1, params.get(i));
				}
				isResultSet = ps.execute();
			}
			// Skips leading update counts, such as those from a block whose first statements
			// insert rows. The loop ends when a result set appears or getUpdateCount returns -1,
			// meaning no results remain; in that case rs is null.
			while (!isResultSet && stmt.getUpdateCount() != -1) {
				isResultSet = stmt.getMoreResults();
			}
			rs = isResultSet ? stmt.getResultSet() : null;
			T result = processor.process(rs);
			// Set only after process returns, so a processor that throws leaves keepOpen false and
			// the statement is closed.
			keepOpen = rs != null && processor instanceof LazyResultSetProcessor;
			return result;
		} catch (SQLException e) {
			throw new ServiceException(e);
		} finally {
			if (stmt != null) {
				// Unregistering happens even for kept-open statements, so the pool lists only
				// statements still executing. Closing a kept statement falls to
				// SQLResultSet.close.
				StatementPool.removeStatement(conn, stmt);
				if (!keepOpen) {
					try {
						stmt.close();
					} catch (SQLException e) {
						// ignore
					}
				}
			}
		}
	}
}
