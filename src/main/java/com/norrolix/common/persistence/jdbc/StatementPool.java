/*
 * Tracks, per connection, the statements currently executing, so they can be cancelled from
 * elsewhere. JdbcDao adds a statement before executing it and removes it afterwards. Session.close
 * calls removeConnection, which cancels and closes whatever is still listed. Every access to the
 * map is synchronized on the map.
 */
package com.norrolix.common.persistence.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 各连接上正在使用的语句。停止执行时removeConnection取消并关闭该连接上登记的所有语句。
 */
public class StatementPool {

	/**
	 * Identity keys give each connection object its own list, whatever its equals method does.
	 */
	private static final Map<Connection, List<Statement>> pool = new IdentityHashMap<Connection, List<Statement>>();

	/**
	 * 登记连接上正在使用的语句
	 * @param conn 连接
	 * @param stmt 语句
	 */
	public static void addStatement(Connection conn, Statement stmt) {
		synchronized (pool) {
			List<Statement> statements = pool.get(conn);
			if (statements == null) {
				statements = new ArrayList<Statement>();
				pool.put(conn, statements);
			}
			statements.add(stmt);
		}
	}

	/**
	 * 语句用完，取消登记（不关闭）
	 * @param conn 连接
	 * @param stmt 语句
	 */
	public static void removeStatement(Connection conn, Statement stmt) {
		synchronized (pool) {
			List<Statement> statements = pool.get(conn);
			if (statements != null) {
				statements.remove(stmt);
				// Dropping empty lists keeps the map from holding connections with no running
				// statements.
				if (statements.isEmpty()) {
					pool.remove(conn);
				}
			}
		}
	}

	/**
	 * 移除连接：取消并关闭它上面登记的语句，错误忽略
	 * @param conn 连接
	 */
	public static void removeConnection(Connection conn) {
		List<Statement> statements;
		synchronized (pool) {
			statements = pool.remove(conn);
		}
		// The list is detached under the lock but cancelled outside it, so a slow cancel does not
		// hold up add or remove calls.
		if (statements == null) {
			return;
		}
		for (Statement stmt : statements) {
			try {
				stmt.cancel();
			} catch (SQLException e) {
				// ignore
			}
			try {
				stmt.close();
			} catch (SQLException e) {
				// ignore
			}
		}
	}
}
