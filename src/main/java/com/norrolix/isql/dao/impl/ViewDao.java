/*
 * Lists view names, meaning SYS.SYSOBJECTS rows of subtype 'VIEW'. getViewNames covers the current
 * schema; getSchemaViewNames covers a given schema and keeps only views for which
 * SF_CHECK_PRIV_OPT returns 1.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.dao.JdbcDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.isql.dao.IViewDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class ViewDao extends JdbcDao implements IViewDao {

	@Override
	public List<String> getViewNames() {
		String sql = "select NAME from SYS.SYSOBJECTS where SCHID = CURRENT_SCHID() and SUBTYPE$ = 'VIEW'";
		return super.select(sql, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> viewNames = new ArrayList<String>();
				while(rs.next()) {
					viewNames.add(rs.getString(1));
				}
				return viewNames;
			}
		});
	}

	@Override
	public List<String> getSchemaViewNames(int id, int pid) {
		// Binds id to the schema placeholder and pid to USER_OBJ.ID, whose INFO1 is also passed to
		// SF_CHECK_PRIV_OPT.
		String sql = "select VIEW_OBJ.NAME from SYS.SYSOBJECTS VIEW_OBJ, SYS.SYSOBJECTS USER_OBJ where VIEW_OBJ.SCHID=? and USER_OBJ.ID = ? and VIEW_OBJ.SUBTYPE$='VIEW' and SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), VIEW_OBJ.ID, USER_OBJ.ID, USER_OBJ.INFO1, VIEW_OBJ.ID) = 1";
		return super.select(sql, new Object[] {id, pid}, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> schemaViewNames = new ArrayList<String>();
				// An empty list, not null, comes back when nothing matches; rows keep the server's
				// order since no ORDER BY is given.
				while(rs.next()) {
					schemaViewNames.add(rs.getString(1));
				}
				return schemaViewNames;
			}
		});
	}
}
