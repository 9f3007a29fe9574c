/*
 * Lists names from SYS.SYSOBJECTS rows of subtype 'PROC' whose INFO1 low bit is 0, the complement
 * of ProcDao's filter. getFunctionNames covers the current schema; getSchemaFunctionNames covers a
 * given schema and keeps only objects for which SF_CHECK_PRIV_OPT returns 1.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.dao.JdbcDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.isql.dao.IFunctionDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class FunctionDao extends JdbcDao implements IFunctionDao {

	@Override
	public List<String> getFunctionNames() {
		String sql = "select NAME from SYS.SYSOBJECTS where SCHID=CURRENT_SCHID() and SUBTYPE$ = 'PROC' and INFO1&0x01=0";
		return super.select(sql, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> functionNames = new ArrayList<String>();
				// Rows are added in the order the server returns them, since no ORDER BY is given.
				while(rs.next()) {
					functionNames.add(rs.getString(1));
				}
				return functionNames;
			}
		});
	}

	@Override
	public List<String> getSchemaFunctionNames(int id, int pid) {
		// Binds id to the schema placeholder and pid to USER_OBJ.ID, whose INFO1 is also passed to
		// the SF_CHECK_PRIV_OPT check.
		String sql = "select FUNC_OBJ.NAME from SYS.SYSOBJECTS FUNC_OBJ, SYS.SYSOBJECTS USER_OBJ where FUNC_OBJ.SCHID=? and USER_OBJ.ID=? and FUNC_OBJ.SUBTYPE$='PROC' AND FUNC_OBJ.INFO1&0x01=0 and SF_CHECK_PRIV_OPT(UID(), CURRENT_USERTYPE(), FUNC_OBJ.ID, USER_OBJ.ID, USER_OBJ.INFO1, FUNC_OBJ.ID) = 1";
		return super.select(sql, new Object[] {id, pid}, new ResultSetProcessor<List<String>>() {
			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> schemaFunctionNames = new ArrayList<String>();
				while(rs.next()) {
					schemaFunctionNames.add(rs.getString(1));
				}
				return schemaFunctionNames;
			}
		});
	}

}
