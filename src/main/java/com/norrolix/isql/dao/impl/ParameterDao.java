/*
 * Describes the placeholders of a SQL statement by preparing it and reading JDBC
 * ParameterMetaData, one Parameter per position. Types named with a CLASS prefix get scale zero
 * and a name resolved by getClassName before SQLUtil.getSizeScale sets precision and scale.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.dao.JdbcDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.IParameterDao;
import com.norrolix.isql.model.Parameter;

import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@Service
public class ParameterDao extends JdbcDao implements IParameterDao {

	public List<Parameter> getParameter(String sql) throws SQLException {
		PreparedStatement ps = null;
		List<Parameter> parameters = new ArrayList<Parameter>();
		try {
			ps = getConnection().prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			ParameterMetaData meta = ps.getParameterMetaData();
			// The loop index starts at 0 while JDBC positions start at 1, so every metadata call
			// uses i+1; the name appends that 1-based position to a fixed prefix.
			for(int i = 0;i<meta.getParameterCount();i++) {
				Parameter parameter = new Parameter();
				parameter.setName(new StringBuilder("参数").append(i+1).toString());
				parameter.setNullable(meta.isNullable(i+1)); //1, 0, 2
				parameter.setSigned(meta.isSigned(i+1));
				int precision = meta.getPrecision(i + 1);
				int scale = meta.getScale(i + 1);
				parameter.setParameterType(meta.getParameterType(i+1));
				parameter.setParameterTypeName(meta.getParameterTypeName(i+1));
				// The prefix test ignores case, and getClassName then strips exactly those five
				// characters.
				if(parameter.getParameterTypeName().toUpperCase().startsWith("CLASS")) {
					scale = 0;
					parameter.setParameterTypeName(getClassName(parameter.getParameterTypeName()));
				}
				int[] sizeScale = SQLUtil.getSizeScale(parameter.getParameterTypeName(), precision, scale);
				parameter.setPrecision(sizeScale[0]);
				parameter.setScale(sizeScale[1]);
				parameter.setParameterClassName(meta.getParameterClassName(i+1));
				parameter.setParameterMode(meta.getParameterMode(i+1));
				parameters.add(parameter);
			}
			return parameters;
		} finally {
			if(ps!=null) {
				try {
					ps.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private String getClassName(String name) {
		String classId = "";
		// Whatever follows the five-character prefix becomes the object ID in the query, e.g.
		// "CLASS1042" gives ID 1042.
		classId = name.substring(5);
		ResultSetProcessor<String> rsProcessor = new ResultSetProcessor<String>() {
			public String process(ResultSet rs) throws SQLException {
				String className = null;
				// If several rows match, the last one wins; each part is passed through
				// SQLUtil.processDoubleQuoteOfName and wrapped in double quotes, giving
				// "SCH"."PKG".
				while(rs.next()) {
					className = new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(rs.getString(2))).append("\".\"").append(SQLUtil.processDoubleQuoteOfName(rs.getString(1))).append("\"").toString();
				}
				return className;
			}
		};
		StringBuilder sql = new StringBuilder(128);
		sql.append("select PKG.NAME, SCH.NAME from SYS.SYSOBJECTS PKG, SYS.SYSOBJECTS SCH where PKG.SCHID = SCH.ID ");
		sql.append(new StringBuilder("and PKG.TYPE$='SCHOBJ' and (PKG.SUBTYPE$ = 'CLASS' or PKG.SUBTYPE$ = 'JCLASS' or PKG.SUBTYPE$ = 'TYPE') and PKG.ID=").append(classId).toString());
		String className = select(sql.toString(), rsProcessor);
		// With no match the original CLASS-prefixed name is returned unchanged.
		if(StringUtil.isNotEmpty(className)) {
			return className;
		}
		return name;
	}
}
