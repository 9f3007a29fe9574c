/*
 * Reads column metadata for a table given as a bare or schema-qualified name. getColumnNames
 * builds a quoted zero-row query and takes the names from the result set metadata, while
 * getColumnComment looks up one column's comment in SYS.SYSCOLUMNCOMMENTS.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.dao.JdbcDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.isql.dao.IColumnDao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class ColumnDao extends JdbcDao implements IColumnDao {

	public List<String> getColumnNames(String tableName) {
		// Only the first dot splits the name, so "S.T.X" yields schema "S" and table "T.X"; a name
		// with no dot is queried unqualified.
		int index = tableName.indexOf('.');
		String sql;
		if (index != -1) {
			String schemaName = tableName.substring(0, index);
			tableName = tableName.substring(index + 1);
			schemaName = SQLUtil.processDoubleQuoteOfName(schemaName);
			tableName = SQLUtil.processDoubleQuoteOfName(tableName);
			// Each part goes through SQLUtil.processDoubleQuoteOfName before being wrapped in
			// double quotes, and top 0 asks for no rows, so only the column layout is fetched.
			sql = new StringBuilder("select top 0 * from \"").append(schemaName).append("\".\"").append(tableName).append("\"")
					.toString();
		} else {
			tableName = SQLUtil.processDoubleQuoteOfName(tableName);
			sql = new StringBuilder("select top 0  * from \"").append(tableName).append("\"").toString();
		}
		
		return super.select(sql, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> columnNames = new ArrayList<String>();
				ResultSetMetaData rsmd = rs.getMetaData();
				int columnCount = rsmd.getColumnCount();
				// JDBC metadata columns are numbered from 1, hence the inclusive loop up to
				// columnCount.
				for (int i = 1; i <= columnCount; i++) {
					columnNames.add(rsmd.getColumnName(i));
				}
				return columnNames;
			}
		});
	}

	@Override
	public String getColumnComment(String schName, String tvName, String colName) {
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {
			@Override
			public String process(ResultSet rs) throws SQLException {
				String comment = null;
				// Only the first row is read; with no matching row the method returns null.
				if(rs.next()) {
					comment=rs.getString(1);
				}
				return comment;
			}
		};
		StringBuilder sql = new StringBuilder();
		sql.append("select COMMENT$ from SYS.SYSCOLUMNCOMMENTS where");
		sql.append(new StringBuilder(" SCHNAME='").append(SQLUtil.processSingleQuoteOfName(schName)).append("'").toString());
		sql.append(new StringBuilder(" and TVNAME='").append(SQLUtil.processSingleQuoteOfName(tvName)).append("'").toString());
		sql.append(new StringBuilder(" and COLNAME='").append(SQLUtil.processSingleQuoteOfName(colName)).append("'").toString());
		return select(sql.toString(), rsp);
	}

}
