/*
 * Wraps a still-open result set in an SQLResultSet for row-by-row reading and marks it MPP when
 * the current thread's session is MPP. JdbcDao recognizes this processor type and leaves the
 * statement open.
 */
package com.norrolix.common.persistence.jdbc;

import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 延迟处理器：把仍打开的结果集包装成SQLResultSet，记录按需读取；结果集和语句由SQLResultSet.close()关闭
 */
public class LazyResultSetProcessor implements ResultSetProcessor<SQLResultSet> {

	/**
	 * 包装结果集
	 * @param rs 打开的结果集，可为null
	 * @return 查询结果集，rs为null时为null
	 */
	public SQLResultSet process(ResultSet rs) throws SQLException {
		if (rs == null) {
			return null;
		}
		SQLResultSet sqlResultSet = new SQLResultSet(rs);
		Session session = SessionContext.currentSession();
		sqlResultSet.setMpp(session != null && session.isMpp());
		return sqlResultSet;
	}
}
