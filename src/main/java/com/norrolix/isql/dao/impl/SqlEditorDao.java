/*
 * Builds CREATE, ALTER, COMMENT and CALL text that re-creates database objects, by reading the
 * system catalog through the JdbcDao select helpers. getDBObjects resolves a typed name into
 * DBObject rows, giving each its schema, type, subtype, id, info1 and constraint type.
 * getDBObjectDefinition then branches on the object's type, and for constraints on its constraint
 * type, to one private builder. Each builder runs one or more catalog queries, or catalog
 * functions such as TABLEDEF, indexdef or SEQDEF, through an anonymous ResultSetProcessor and
 * assembles quoted identifiers with SQLUtil. The synonym and unique-constraint paths also read the
 * current SessionContext session.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.dao.JdbcDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.model.DBObject;
import com.norrolix.isql.model.Domain;
import com.norrolix.isql.model.ForeignKey;
import com.norrolix.tool.Globals;

import java.io.UnsupportedEncodingException;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * sql编辑器数据库连接的操作
 * 
 * @className SqlEditorDao
 */
@Service
public class SqlEditorDao extends JdbcDao implements ISqlEditorDao {

	/**
	 * Returns null, not an empty list, when the name is empty or splits into no pieces; a name
	 * that matches nothing yields an empty list.
	 */
	@Override
	public List<DBObject> getDBObjects(String name) {
		List<String> splitList = null;
		if (StringUtil.isEmpty(name)) {
			return null;
		}

		// Splitting goes through splitNameStrList, so a quoted or dotted name is broken the same
		// way wherever that static helper is used.
		splitList = splitNameStrList(name);

		if (splitList == null || splitList.size() == 0) {
			return null;
		}

		// The left joins keep objects that have no schema row or no constraint row; their schema
		// name or constraint type then comes back null.
		StringBuilder sql = new StringBuilder();
		// 查询要找的所有类型对象的系统表记录
		sql.append("select sch.name schName, obj.name objName, obj.type$, obj.subtype$, obj.id, obj.info1, cons.type$ consType, obj.schid");
		sql.append(" from sysobjects obj");
		sql.append(" left join sysobjects sch");
		sql.append(" on obj.schid = sch.id");
		sql.append(" left join SYS.SYSCONS cons");
		sql.append(" on obj.subtype$ = 'CONS' and obj.id = cons.id");
		sql.append(" where");
		// The constant true lets every later filter begin with " and " whichever branch adds it.
		sql.append(" true");

		List<Object> paramList = new ArrayList<Object>();

		// 如果有两段(1个.)
		if (splitList.size() != 1) {
			// 1. 模式名.对象名
			sql.append(" and ((upper(obj.name) == upper(?) and obj.type$ <> 'UR') or upper(sch.name || '.' || obj.name) == upper(?))");
			// 满足不双引号情况下的对象名
			paramList.add(splitList.get(splitList.size() - 1));
			// 满足使用双引号情况下的括号内的全内容
			String likeStr = "";
			// The second parameter joins all pieces in order with nothing added between them, and
			// it is compared with sch.name || '.' || obj.name; the first parameter matches the
			// last piece alone against non-UR objects.
			for (String temp : splitList) {
				likeStr += temp;
			}
			paramList.add(likeStr);

		} else {// 只有一个时
			sql.append(" and upper(obj.name) == upper(?)");
			// With a single piece only the object name is compared, case-insensitively, so
			// same-named objects in several schemas all come back.
			paramList.add(splitList.get(0));
		}

		return super.select(sql.toString(), paramList, new ResultSetProcessor<List<DBObject>>() {

			@Override
			public List<DBObject> process(ResultSet rs) throws SQLException {
				List<DBObject> list = new ArrayList<DBObject>();
				DBObject temp = null;
				while (rs.next()) {
					temp = new DBObject();
					// Columns are read by position, so the select list above must keep this exact
					// order.
					temp.setSchName(rs.getString(1));
					temp.setObjName(rs.getString(2));
					temp.setType$(rs.getString(3));
					temp.setSubType$(rs.getString(4));
					temp.setId(rs.getString(5));
					temp.setInfo1(rs.getInt(6));
					temp.setConsType(rs.getString(7));
					temp.setSchId(rs.getLong(8));
					// getLong gives 0 for a NULL schid, so schema-less objects also land here;
					// clearing the name makes getDBObjectFullName write an unqualified name and
					// lets getSynonymDDL pick its public path.
					if (temp.getSchId() == 0) {
						// 归属用户名为空
						temp.setSchName(null);
					}
					list.add(temp);
				}
				return list;
			}
		});

	}

	/**
	 * Public and static so other classes can split names the same way as getDBObjects; the three
	 * flags are passed straight to StringUtil.lex.
	 */
	public static List<String> splitNameStrList(String str) {
		return StringUtil.lex(str, true, true, false);
	}

	@Override
	public String getDBObjectDefinition(DBObject dbObject) {
		// Any type not matched below, and any CONS whose constraint type is not P, F, C or U,
		// falls through to the empty string at the end.
		String type = dbObject.getDBObjType();

		if (StringUtil.equalsIgnoreCase(type, "UTAB") || StringUtil.equalsIgnoreCase(type, "STAB")) {
			// A table's text is its TABLEDEF output, then a blank line and the COMMENT statements
			// if there are any, then a blank line and each index definition on its own line.
			String ddl = getTableDDL(dbObject.getSchName(), dbObject.getObjName());

			String comment = getTableCommentDDL(dbObject.getSchName(), dbObject.getObjName());

			if (StringUtil.isNotEmpty(comment)) {
				ddl += SystemUtil.LINE_SEPARATOR;
				ddl += SystemUtil.LINE_SEPARATOR;
				ddl += comment;
			}

			List<String> indexDDLList = getTableIndexDDL(dbObject.getId());

			// The extra separator is added once before the first index only, so tables without
			// indexes gain no trailing blank line.
			if (indexDDLList.size() > 0) {
				ddl += SystemUtil.LINE_SEPARATOR;
			}

			for (String indexDDL : indexDDLList) {
				ddl += SystemUtil.LINE_SEPARATOR;
				ddl += indexDDL;
			}

			return ddl;

		} else if (StringUtil.equalsIgnoreCase(type, "VIEW")) {
			// info1 is masked, and any set bit in that mask sends the view to VIEWDEF by schema
			// and name; otherwise the first stored text row of the view is returned.
			if ( (dbObject.getInfo1() & 0x001FFFE0) != 0) {
				return getMViewDDL(dbObject.getSchName(), dbObject.getObjName());
			} else {
				return getViewDDL(dbObject.getId());
			}
		} else if (StringUtil.equalsIgnoreCase(type, "INDEX")) {
			return getIndexDDL(dbObject.getId());
		} else if (StringUtil.equalsIgnoreCase(type, "CNTIND")) {
			return getContextIndexDDL(dbObject.getId());
		} else if (StringUtil.equalsIgnoreCase(type, "CONS")) {
			if (StringUtil.equalsIgnoreCase("P", dbObject.getConsType())) {
				return getPrimaryKeyDDL(dbObject);
			} else if (StringUtil.equalsIgnoreCase("F", dbObject.getConsType())) {
				return getForeignKeyDDL(dbObject);
			} else if (StringUtil.equalsIgnoreCase("C", dbObject.getConsType())) {
				return getCheckConsDDL(dbObject);
			} else if (StringUtil.equalsIgnoreCase("U", dbObject.getConsType())) {
				return getUniqueConsDDL(dbObject);
			}
		} else if ((StringUtil.equalsIgnoreCase(type, "PROC")) || (StringUtil.equalsIgnoreCase(type, "TRIG")) || (StringUtil.equalsIgnoreCase(type, "PKG"))
				|| (StringUtil.equalsIgnoreCase(type, "CLASS")) || (StringUtil.equalsIgnoreCase(type, "JCLASS")) || (StringUtil.equalsIgnoreCase(type, "TYPE"))) {
			// These routine and type objects all keep their source in SYS.SYSTEXTS, so one builder
			// that joins the text rows by id serves all six.
			return getDDLFromSystexts(dbObject.getId());
		} else if (StringUtil.equalsIgnoreCase(type, "SEQ")) {
			return getSequenceDDL(dbObject.getId());
		} else if (StringUtil.equalsIgnoreCase(type, "DBLINK") || StringUtil.equalsIgnoreCase(type, "GDBLINK")) {
			return getDBLinkDDL(dbObject);
		} else if (StringUtil.equalsIgnoreCase(type, "GSYNOM") || StringUtil.equalsIgnoreCase(type, "DSYNOM") || StringUtil.equalsIgnoreCase(type, "SYNOM")) {
			return getSynonymDDL(dbObject);
		} else if (StringUtil.equalsIgnoreCase(type, "SCH")) {
			// Schema rows are themselves the named object, so the object name and id are passed
			// rather than a schema name.
			return getSchemaDDL(dbObject.getObjName(), dbObject.getId());
		} else if (StringUtil.equalsIgnoreCase(type, "POLICY")) {
			return getPolicyDDL(dbObject.getObjName());
		} else if (StringUtil.equalsIgnoreCase(type, "DIR")) {
			return getDirDDL(dbObject.getId(), dbObject.getObjName());
		} else if (StringUtil.equalsIgnoreCase(type, "CONTEXT")) {
			return getContextDDL(dbObject.getId());
		} else if (StringUtil.equalsIgnoreCase(type, "DOMAIN")) {
			return getDomainDDL(dbObject);
		}

		// Callers get an empty string, never null, for a type no branch handles.
		return "";
	}

	/**
	 * 获取表注释DDL
	 * 
	 * @param schName
	 * @param tableName
	 * @return
	 */
	private String getTableCommentDDL(String schName, String tableName) {
		// The full name is fixed up front and captured by the processor, so the table-comment and
		// column-comment queries produce statements on the same quoted table.
		final String tableFullName = "\"" + SQLUtil.processDoubleQuoteOfName(schName) + "\".\"" + SQLUtil.processDoubleQuoteOfName(tableName) + "\"";
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				// Each row becomes one statement on its own line; an empty or null first column
				// makes a TABLE comment, and any other value makes a COLUMN comment on that
				// column.
				String columnName;
				String content;

				StringBuilder commentDef = new StringBuilder();
				while (rs.next()) {
					commentDef.append("COMMENT ON ");
					columnName = StringUtil.trimToEmpty(rs.getString(1));
					content = StringUtil.trimToEmpty(rs.getString(2));
					if (StringUtil.isNotEmpty(columnName)) {
						commentDef.append("COLUMN ");
					} else {
						commentDef.append("TABLE ");
					}
					commentDef.append(tableFullName);
					if (StringUtil.isNotEmpty(columnName)) {
						commentDef.append(".\"").append(SQLUtil.processDoubleQuoteOfName(columnName)).append('\"');
					}
					// For example, schema s, table t, column c and content x give COMMENT ON
					// COLUMN "s"."t"."c" IS 'x'; after the column and the content pass through the
					// quote helpers.
					commentDef.append(" IS ").append("'").append(SQLUtil.processSingleQuoteOfName(content)).append("';");
					commentDef.append(SystemUtil.LINE_SEPARATOR);
				}
				return commentDef.toString();
			}
		};

		StringBuilder sql = new StringBuilder();
		// The table query selects a literal null in place of the column name so that the shared
		// processor writes COMMENT ON TABLE for its rows.
		sql.append("select null as COLNAME, COMMENT$ from SYS.SYSTABLECOMMENTS where TABLE_TYPE='TABLE' and SCHNAME='");
		sql.append(SQLUtil.processSingleQuoteOfName(schName)).append("'");
		sql.append("and TVNAME='");
		sql.append(SQLUtil.processSingleQuoteOfName(tableName));
		sql.append("';");
		StringBuilder commentDDL = new StringBuilder();
		// The table comment is appended first, so it always comes before the column comments.
		commentDDL.append(super.select(sql.toString(), rsp));

		sql = new StringBuilder();
		sql.append("select COLNAME, COMMENT$ from SYS.SYSCOLUMNCOMMENTS where TABLE_TYPE='TABLE' and SCHNAME='");
		sql.append(SQLUtil.processSingleQuoteOfName(schName)).append("'");
		sql.append("and TVNAME='");
		sql.append(SQLUtil.processSingleQuoteOfName(tableName));
		sql.append("';");
		// The same processor is reused; it keeps no state between calls because its builder is
		// created inside process.
		commentDDL.append(super.select(sql.toString(), rsp));

		return commentDDL.toString();
	}

	/**
	 * 获得表相关的索引DDL语句
	 * 
	 * @param id
	 * @return
	 */
	private List<String> getTableIndexDDL(String id) {
		// 返回处理
		ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {

			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> ddlList = new ArrayList<String>();

				while (rs.next()) {
					// Each row is one index definition, trimmed to empty when null, and kept in
					// catalog order.
					ddlList.add(StringUtil.trimToEmpty(rs.getString(1)));
				}
				return ddlList;
			}
		};

		StringBuilder sql = new StringBuilder();
		// Index rows whose parent is the table are read through indexdef; the name filter drops
		// any index named 'INDEX' followed by its own id.
		sql.append(//
				new StringBuilder("select indexdef(id, 1) from sysobjects where pid = ").append(id) //
						.append(" and subtype$ = 'INDEX' and name != 'INDEX' || id").toString());

		return super.select(sql.toString(), rsp);
	}

	private String getDBLinkDDL(final DBObject dbObject) {
		// 模式名
		String schName = dbObject.getSchName() == null ? "null" : new StringBuilder("'").append(SQLUtil.processSingleQuoteOfName(dbObject.getSchName())).append("'").toString();
		// 链接名
		String dbLinkName = dbObject.getObjName();
		// 是否public链接
		boolean isPublic = dbObject.getInfo1() == 1;

		// 获得相关链接信息
		final StringBuilder selectSql = new StringBuilder();
		// With no schema the word null is inserted unquoted, so both catalog functions get an SQL
		// NULL rather than the text 'null'.
		selectSql.append("select SF_DBLINK_GET_LOGNAME(");
		selectSql.append(schName);
		// Both catalog functions take the same schema, link name and public flag, 1 when info1
		// equals 1 and 0 otherwise.
		selectSql.append(new StringBuilder(", '").append(SQLUtil.processSingleQuoteOfName(dbLinkName)).append("', ").append(isPublic ? 1 : 0).append(") LOGNAME, SF_DBLINK_GET_CONSTR(").toString());
		selectSql.append(schName);
		selectSql.append(new StringBuilder(", '").append(SQLUtil.processSingleQuoteOfName(dbLinkName)).append("', ").append(isPublic ? 1 : 0).append(") CONSTR from SYS.SYSOBJECTS GLINK_OBJ_INNER")
				.toString());
		selectSql.append(" where id = ?");

		// 返回处理
		ResultSetProcessor<String[]> rsp = new ResultSetProcessor<String[]>() {

			@Override
			public String[] process(ResultSet rs) throws SQLException {
				// If the id matches no row, both entries stay null, and the login name and
				// connection string go into the statement as null.
				String[] strs = new String[2];
				if (rs.next()) {
					strs[0] = rs.getString(1);
					strs[1] = rs.getString(2);
				}
				return strs;
			}
		};
		String[] strs = select(selectSql.toString(), new Object[] { dbObject.getId() }, rsp);
		String loginName = strs[0];
		String constr = strs[1];
		// DBLINK对象类型
		String dbType = dbObject.getInfo1() == 1 ? "ORACLE" : "NORROLIX";

		StringBuilder sql = new StringBuilder();
		sql.append("create ");
		if (isPublic) {
			sql.append("public ");
		}
		sql.append("link ");
		// The link name is qualified only when the object has a schema name, following
		// getDBObjectFullName.
		sql.append(new StringBuilder(getDBObjectFullName(dbObject)).append(" ").toString());
		sql.append("connect ");
		sql.append(new StringBuilder("'").append(dbType).append("'").toString());
		sql.append(" with ");
		sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(loginName)).append("\" ").toString());
		sql.append("identified by ");
		sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName("******")).append("\" ").toString());
		sql.append("using ");
		sql.append(new StringBuilder("'").append(SQLUtil.processSingleQuoteOfName(constr)).append("'").toString());

		return sql.toString();
	}

	/**
	 * 获取完整对象名
	 * 
	 * @param dbObject 数据库对象
	 * @return 完整对象名
	 */
	public static String getDBObjectFullName(DBObject dbObject) {
		StringBuilder fullName = new StringBuilder();

		// Without a schema only the quoted object name is written, for example "o"; with one,
		// "s"."o".
		if (StringUtil.isEmpty(dbObject.getSchName())) {
			fullName.append("\"");
			fullName.append(SQLUtil.processDoubleQuoteOfName(dbObject.getObjName()));
			fullName.append("\"");
		} else {
			fullName.append("\"");
			fullName.append(SQLUtil.processDoubleQuoteOfName(dbObject.getSchName()));
			fullName.append("\"");
			fullName.append(".");
			fullName.append("\"");
			fullName.append(SQLUtil.processDoubleQuoteOfName(dbObject.getObjName()));
			fullName.append("\"");
		}

		return fullName.toString();
	}

	private String getDirDDL(String id, String name) {
		// The directory path is read as text from the binary info6 column of the directory's
		// catalog row.
		String sql = "select bintochar(info6) from sys.sysobjects where id = ?";
		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getString(1);
				}
				return null;
			}
		};
		// A missing row leaves path null, and it is still handed to the quote helper and written
		// between the quotes.
		String path = select(sql, new Object[] { id }, rsp);

		StringBuilder ddl = new StringBuilder(32);
		ddl.append("create directory \"");
		ddl.append(SQLUtil.processDoubleQuoteOfName(name));
		ddl.append("\" as '");
		ddl.append(SQLUtil.processSingleQuoteOfName(path));
		ddl.append("';");

		return ddl.toString();
	}

	private String getContextDDL(String id) {
		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				StringBuilder sql = new StringBuilder();
				if (rs.next()) {
					sql.append("create context ");
					// Column 2 is the context name; column 1 is selected but never read.
					sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(rs.getString(2))).append("\"").toString());
					sql.append(" using ");

					// The value of sf_get_unicode_flag() is used as an index into the charset name
					// table to decode the two binary columns.
					int charset = rs.getInt(3);
					String objSchemaName = "";
					String objName = "";
					try {
						// The first two bytes of each binary column are skipped and the rest is
						// decoded as the schema name (info5) and the object name (info6).
						byte[] datas = rs.getBytes(4);
						objSchemaName = new String(datas, 2, datas.length - 2, Globals.CHARSET_NAME_ARR_JAVA[charset]);
						datas = rs.getBytes(5);
						objName = new String(datas, 2, datas.length - 2, Globals.CHARSET_NAME_ARR_JAVA[charset]);
					} catch (UnsupportedEncodingException e) {
						// 此处不应该发生
					}
					// A schema name is written only when decoding gave a non-empty one, giving
					// either "s"."o" or just "o" after using.
					if (StringUtil.isNotEmpty(objSchemaName)) {
						sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(objSchemaName)).append("\".").toString());
					}
					sql.append(new StringBuilder("\"").append(SQLUtil.processDoubleQuoteOfName(objName)).append("\"").toString());
				}
				// With no matching row the builder stays empty, so the result is an empty string.
				return sql.toString();
			}
		};

		StringBuilder sql = new StringBuilder(
				new StringBuilder("select id, name, sf_get_unicode_flag(), info5, info6 from sys.sysobjects where type$ = 'SCHOBJ' and subtype$ = 'CONTEXT' and id = ").append(id).toString());

		return select(sql.toString(), rsp);
	}

	private String getSchemaDDL(String name, String id) {
		// The owner is the user whose id is the schema object's pid; the type filters drop any
		// parent that is not a user.
		String userNameSelectSql = "select name userName from sysobjects where TYPE$ = 'UR' and SUBTYPE$ = 'USER' and id = (select pid from sysobjects where id = ?)";

		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				if (rs.next()) {
					return rs.getString(1);
				}
				return null;
			}
		};

		String userName = select(userNameSelectSql, new Object[] { id }, rsp);

		StringBuilder sql = new StringBuilder(32);
		sql.append("CREATE SCHEMA \"");
		sql.append(SQLUtil.processDoubleQuoteOfName(name));
		sql.append('\"');

		// When no owning user is found, AUTHORIZATION is left out and the result is just CREATE
		// SCHEMA "name";.
		if (StringUtil.isNotEmpty(userName)) {
			sql.append(" AUTHORIZATION \"");
			sql.append(SQLUtil.processDoubleQuoteOfName(userName));
			sql.append('\"');
		}
		sql.append(";");

		return sql.toString();
	}

	private String getSequenceDDL(String id) {
		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				String defs = "";
				// SEQDEF returns one row; the loop keeps the last trimmed value and returns an
				// empty string when there are no rows.
				while (rs.next()) {
					defs = StringUtil.trimToEmpty(rs.getString(1));
				}
				return defs;
			}
		};

		StringBuilder sql = new StringBuilder();
		// For id 42 this gives select SEQDEF(42, 1); the id is concatenated into the text, not
		// bound.
		sql.append(new StringBuilder(" select SEQDEF(").append(id).append(", 1);").toString());

		return select(sql.toString(), rsp);
	}

	private String getTableDDL(String schName, String tableName) {
		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				String tableDDL = "";
				// Only the last row's value is kept, trimmed to empty when null.
				while (rs.next()) {
					tableDDL = StringUtil.trimToEmpty(rs.getString(1));
				}
				return tableDDL;
			}
		};

		StringBuilder sql = new StringBuilder();
		// TABLEDEF takes the schema and table names as quoted string literals, for example
		// TABLEDEF('s', 't').
		sql.append("select ").append("TABLEDEF").append("('").append(SQLUtil.processSingleQuoteOfName(schName)).append("', '").append(SQLUtil.processSingleQuoteOfName(tableName))
				.append("'").append(");");

		return super.select(sql.toString(), rsp);
	}

	private String getMViewDDL(String schName, String mviewName) {
		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				String viewDDL = "";
				while (rs.next()) {
					viewDDL = StringUtil.trimToEmpty(rs.getString(1));
				}
				return viewDDL;
			}
		};

		StringBuilder sql = new StringBuilder();
		// VIEWDEF is called by name, not by id, unlike the plain-view path in getViewDDL.
		sql.append("select ").append("VIEWDEF").append("('").append(SQLUtil.processSingleQuoteOfName(schName)).append("', '").append(SQLUtil.processSingleQuoteOfName(mviewName)).append("'").append(");");

		return super.select(sql.toString(), rsp);
	}

	private String getViewDDL(String viewId) {
		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				String viewDDL = "";
				while (rs.next()) {
					viewDDL = StringUtil.trimToEmpty(rs.getString(1));
				}
				return viewDDL;
			}
		};

		StringBuilder sql = new StringBuilder();
		// Only the text row with SEQNO 0 is read, and the id is concatenated into the query.
		sql.append(new StringBuilder("select TXT from SYS.SYSTEXTS where SEQNO = 0 and ID=").append(viewId).toString());

		return select(sql.toString(), rsp);
	}

	private String getIndexDDL(String id) {
		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				String indexDDL = "";
				while (rs.next()) {
					indexDDL = StringUtil.trimToEmpty(rs.getString(1));
				}
				return indexDDL;
			}
		};

		StringBuilder sql = new StringBuilder();
		// For id 7 the query is select indexdef(7,1); and the last row's trimmed value is
		// returned.
		sql.append("select ").append("indexdef").append("(").append(id).append(",").append("1").append(");");

		return super.select(sql.toString(), rsp);
	}

	private String getContextIndexDDL(String id) {
		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				String defs = "";
				while (rs.next()) {
					// Unlike the other single-value builders, the value is not trimmed, so a null
					// from CONTEXT_INDEX_DEF comes back as null.
					defs = rs.getString(1);
				}
				return defs;
			}
		};

		StringBuilder sql = new StringBuilder();
		sql.append(new StringBuilder("select CONTEXT_INDEX_DEF(").append(id).append(", 1);").toString());

		return select(sql.toString(), rsp);
	}

	private String getSynonymDDL(final DBObject dbObject) {
		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				String defs = "";
				while (rs.next()) {
					defs = rs.getString(1);
				}
				return defs;
			}
		};

		String userName = null;
		boolean showSchema = true;
		boolean isPublic = true;
		// A non-zero schema id means a schema-owned synonym, so its schema name is passed and the
		// schema is shown.
		if (dbObject.getSchId() != 0) {
			userName = dbObject.getSchName();
			showSchema = true;
			isPublic = false;
		} else {
			// 无所属模式时按公共同义词处理
			Session currentSession = SessionContext.currentSession();
			userName = currentSession.getUserName();
			showSchema = false;
			isPublic = true;
		}
		StringBuilder sql = new StringBuilder();
		// The third argument is 0 for public and 1 otherwise; the fourth is 1 to show the schema.
		// For example, schema s and synonym y give SYNONYMDEF('s','y',1,1), and a public one under
		// session user u gives SYNONYMDEF('u','y',0,0).
		sql.append(
				new StringBuilder(" select SYNONYMDEF('").append(SQLUtil.processSingleQuoteOfName(userName)).append("','").append(SQLUtil.processSingleQuoteOfName(dbObject.getObjName())).append("',")
						.append(isPublic ? 0 : 1).append(",").append(showSchema ? 1 : 0).append(")").toString());
		return select(sql.toString(), rsp);
	}

	private String getDDLFromSystexts(String id) {
		// 返回处理
		ResultSetProcessor<String> rsp = new ResultSetProcessor<String>() {

			@Override
			public String process(ResultSet rs) throws SQLException {
				// Every text row for the id is appended with a line separator after it, so the
				// result ends with a separator whenever a row exists.
				StringBuilder ddl = new StringBuilder();
				while (rs.next()) {
					ddl.append(rs.getString(1));
					ddl.append(StringUtil.LINE_SEPARATOR);
				}
				return ddl.toString();
			}
		};

		// No ORDER BY is given, so the rows are joined in whatever order the database returns
		// them.
		String sql = "SELECT TXT FROM SYS.SYSTEXTS WHERE ID=?";
		return super.select(sql, new Object[] { id }, rsp);
	}

	private String getPolicyDDL(String name) {
		StringBuilder sql = new StringBuilder(32);

		// No query is run; the statement is built from the policy name alone.
		sql.append("call MAC_CREATE_POLICY('");
		sql.append(SQLUtil.processSingleQuoteOfName(name));
		sql.append("');");

		return sql.toString();
	}

	private String getCheckConsDDL(DBObject dbObject) {
		// One query gives the check expression together with the schema and name of the
		// constrained table.
		String selectSql = "select CONS.CHECKINFO, SCH.NAME, TAB.NAME from SYS.SYSCONS CONS, SYSOBJECTS TAB, SYSOBJECTS SCH where CONS.ID = ? AND CONS.TABLEID = TAB.ID AND TAB.SCHID = SCH.ID";

		// 返回处理
		ResultSetProcessor<String[]> rsp = new ResultSetProcessor<String[]>() {

			@Override
			public String[] process(ResultSet rs) throws SQLException {
				String[] str = new String[3];
				if (rs.next()) {
					str[0] = rs.getString(1);
					str[1] = rs.getString(2);
					str[2] = rs.getString(3);
				}
				return str;
			}
		};

		// If no row matches, all three values stay null and are still written into the statement.
		String[] str = select(selectSql, new Object[] { dbObject.getId() }, rsp);
		String tableName = str[2];
		String tableSchName = str[1];
		String constraintExpr = str[0];
		String consName = dbObject.getObjName();

		StringBuilder sql = new StringBuilder(128);
		sql.append("alter table ");
		sql.append("\"");
		sql.append(SQLUtil.processDoubleQuoteOfName(tableSchName));
		sql.append("\"");
		sql.append(".");
		sql.append("\"");
		sql.append(SQLUtil.processDoubleQuoteOfName(tableName));
		sql.append("\"");
		sql.append(" add ");
		// An unnamed constraint omits the constraint clause, giving alter table "s"."t" add
		// check(expr).
		if (StringUtil.isNotEmpty(consName)) {
			sql.append("constraint \"");
			sql.append(SQLUtil.processDoubleQuoteOfName(consName));
			sql.append("\" ");
		}
		sql.append(" check(");
		// The stored expression is inserted as it stands, with no quoting applied.
		sql.append(constraintExpr);
		sql.append(')');

		return sql.toString();
	}

	private String getUniqueConsDDL(DBObject dbObject) {
		// The tablespace subquery is limited by getSeqnoStr, which yields either a segment-number
		// test or the constant true.
		String selectSql = new StringBuilder(
				"select (select NAME from SYS.V$TABLESPACE where ") // 表空间名
						.append(getSeqnoStr()) // 所读的段序号
						.append(" and ID = (select GROUPID from SYS.SYSINDEXES where ID = CONS.INDEXID)) INDEX_TS, ") //
						.append("SCH.NAME, TAB.NAME from SYS.SYSCONS CONS, SYSOBJECTS TAB, SYSOBJECTS SCH where CONS.ID = ? AND CONS.TABLEID = TAB.ID AND TAB.SCHID = SCH.ID").toString();

		// 返回处理
		ResultSetProcessor<String[]> rsp = new ResultSetProcessor<String[]>() {

			@Override
			public String[] process(ResultSet rs) throws SQLException {
				String[] str = new String[3];
				if (rs.next()) {
					str[0] = rs.getString(1);
					str[1] = rs.getString(2);
					str[2] = rs.getString(3);
				}
				return str;
			}
		};

		String[] str = select(selectSql, new Object[] { dbObject.getId() }, rsp);
		String tableName = str[2];
		String tableSchName = str[1];
		String indexTableSpace = str[0];

		// Column names come from the constraint's index, in key order.
		List<String> columns = getConsColumnNames(dbObject.getId());

		String consName = dbObject.getObjName();

		StringBuilder sql = new StringBuilder(64);
		sql.append("alter table ");
		sql.append("\"");
		sql.append(SQLUtil.processDoubleQuoteOfName(tableSchName));
		sql.append("\"");
		sql.append(".");
		sql.append("\"");
		sql.append(SQLUtil.processDoubleQuoteOfName(tableName));
		sql.append("\"");
		sql.append(" add ");
		if (StringUtil.isNotEmpty(consName)) {
			sql.append("constraint \"");
			sql.append(SQLUtil.processDoubleQuoteOfName(consName));
			sql.append("\" ");
		}
		sql.append(" unique(\"");
		// Every name is followed by ","; for columns a and b the text is unique("a","b"," and
		// dropping the last two characters leaves unique("a","b".
		for (String col : columns) {
			sql.append(SQLUtil.processDoubleQuoteOfName(col));
			sql.append("\",\"");
		}
		if (columns.size() != 0) {
			sql.delete(sql.length() - 2, sql.length());
		} else {
			sql.append("\"");
		}

		sql.append(")");
		// The tablespace clause is added only when the subquery found a tablespace name.
		if (StringUtil.isNotEmpty(indexTableSpace)) {
			sql.append(new StringBuilder(" using index tablespace \"").append(SQLUtil.processDoubleQuoteOfName(indexTableSpace)).append("\"").toString());
		}

		return sql.toString();
	}

	private List<String> getConsColumnNames(final String consId) {
		// 返回处理
		ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {

			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> columnNameList = new ArrayList<String>();
				while (rs.next()) {
					columnNameList.add(rs.getString(1));
				}
				return columnNameList;
			}
		};

		StringBuilder sql = new StringBuilder(128);
		sql.append("select COLS.NAME");
		sql.append(" from ");
		sql.append("SYS.SYSCOLUMNS COLS, ");
		sql.append("SYS.SYSCONS CONS, ");
		sql.append("SYS.SYSINDEXES INDS");
		sql.append(" where CONS.ID = ?");
		// A column is kept only when SF_COL_IS_IDX_KEY reports it as a key of the constraint's
		// index, and the ORDER BY puts the columns in index key order.
		sql.append(" and COLS.ID = CONS.TABLEID and INDS.ID = CONS.INDEXID and SF_COL_IS_IDX_KEY(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID)=1");
		sql.append(" ORDER BY SF_GET_INDEX_KEY_SEQ(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID)");
		return super.select(sql.toString(), new Object[] { consId }, rsp);
	}

	/**
	 * 生成主键约束定义
	 * 
	 * @param dbObject 主键约束对象
	 * @return 约束定义
	 */
	public String getPrimaryKeyDDL(DBObject dbObject) {
		// 此查询需要同时查询表名和模式名
		String selectSql = "select SCH.NAME, TAB.NAME from SYS.SYSCONS CONS, SYSOBJECTS TAB, SYSOBJECTS SCH where CONS.ID = ? AND CONS.TABLEID = TAB.ID AND TAB.SCHID = SCH.ID";

		// 返回处理
		ResultSetProcessor<String[]> rsp = new ResultSetProcessor<String[]>() {

			@Override
			public String[] process(ResultSet rs) throws SQLException {
				String[] str = new String[2];
				if (rs.next()) {
					str[0] = rs.getString(1);
					str[1] = rs.getString(2);
				}
				return str;
			}
		};

		String[] str = select(selectSql, new Object[] { dbObject.getId() }, rsp);
		String tableName = str[1];
		String tableSchName = str[0];

		String pkName = dbObject.getObjName();
		List<String> pkColumns = getConsColumnNames(dbObject.getId());

		StringBuilder sql = new StringBuilder(128);
		sql.append("alter table ");
		sql.append("\"");
		sql.append(SQLUtil.processDoubleQuoteOfName(tableSchName));
		sql.append("\"");
		sql.append(".");
		sql.append("\"");
		sql.append(SQLUtil.processDoubleQuoteOfName(tableName));
		sql.append("\"");
		// 放入命名的主键语句
		if (StringUtil.isNotEmpty(pkName)) {
			sql.append(" add constraint \"");
			sql.append(SQLUtil.processDoubleQuoteOfName(pkName));
			sql.append("\" primary key(");
		}
		// 放入匿名的主键子句
		else {
			sql.append(" add constraint primary key(");
		}
		// 放入主键列名列表
		for (String column : pkColumns) {
			// 放入列名定义
			sql.append('\"').append(SQLUtil.processDoubleQuoteOfName(column)).append('\"').append(',');
		}
		// 去掉末尾的逗号
		sql.deleteCharAt(sql.length() - 1);
		sql.append(')');
		return sql.toString();
	}

	/**
	 * 生成外键约束定义
	 * 
	 * @param dbObject 外键约束对象
	 * @return 约束定义
	 */
	public String getForeignKeyDDL(DBObject dbObject) {
		// All parts of the statement come from the single ForeignKey built by getForeignKey.
		ForeignKey foreignKey = getForeignKey(dbObject);

		StringBuilder sql = new StringBuilder(128);
		// 若存在约束名,则需生成带名外键语句
		sql.append("alter table \"");
		sql.append(SQLUtil.processDoubleQuoteOfName(foreignKey.getRefTableSchName()));
		sql.append("\".\"");
		sql.append(SQLUtil.processDoubleQuoteOfName(foreignKey.getRefTableName()));
		if (StringUtil.isNotEmpty(foreignKey.getName())) {
			sql.append("\" add constraint \"");
			sql.append(SQLUtil.processDoubleQuoteOfName(foreignKey.getName()));
			sql.append("\" foreign key(");
		}
		// 若不存在约束则生成无名外键语句
		else {
			sql.append("\" add constraint foreign key(");
		}
		// 添加外键列名列表
		for (String column : foreignKey.getRefColumns()) {
			sql.append('\"').append(SQLUtil.processDoubleQuoteOfName(column)).append('\"').append(',');
		}
		// The trailing comma is removed only when there are columns, so an empty list gives
		// foreign key().
		if (foreignKey.getRefColumns().size() != 0) {
			sql.deleteCharAt(sql.length() - 1);
		}

		sql.append(") references \"");
		sql.append(SQLUtil.processDoubleQuoteOfName(foreignKey.getpTableSchName()));
		sql.append("\".\"");
		sql.append(SQLUtil.processDoubleQuoteOfName(foreignKey.getpTableName()));
		sql.append("\"(");

		// 添加父列列表
		for (String column : foreignKey.getPrimaryColumns()) {
			sql.append('\"').append(SQLUtil.processDoubleQuoteOfName(column)).append('\"').append(',');
		}
		if (foreignKey.getPrimaryColumns().size() != 0) {
			sql.deleteCharAt(sql.length() - 1);
		}
		sql.append(')');

		if (foreignKey.isUpdateRef()) {
			sql.append(" on update ");
			// Only cascade, set null and set default write a word; any other action code leaves
			// the text ending in " on update ".
			switch (foreignKey.getUpdateAction()) {
			case DatabaseMetaData.importedKeyCascade:
				sql.append("cascade");
				break;
			case DatabaseMetaData.importedKeySetNull:
				sql.append("set null");
				break;
			case DatabaseMetaData.importedKeySetDefault:
				sql.append("set default");
				break;
			}
		}

		if (foreignKey.isDeleteRef()) {
			sql.append(" on delete ");
			// Delete actions map the same way as update actions.
			switch (foreignKey.getDeleteAction()) {
			case DatabaseMetaData.importedKeyCascade:
				sql.append("cascade");
				break;
			case DatabaseMetaData.importedKeySetNull:
				sql.append("set null");
				break;
			case DatabaseMetaData.importedKeySetDefault:
				sql.append("set default");
				break;
			}
		}

		return sql.toString();
	}

	private ForeignKey getForeignKey(DBObject dbObject) {
		// The referenced table is reached through the constraint's FINDEXID index: the index row's
		// pid is that table, and its schid gives the schema.
		String sql = "SELECT SF_GET_UPD_RULE(CONS.FACTION), SF_GET_DEL_RULE(CONS.FACTION)," //
				+ "SCH.NAME, TAB.NAME, PSCH.NAME, PTAB.NAME  from SYS.SYSCONS CONS, SYSOBJECTS TAB, SYSOBJECTS SCH, SYSOBJECTS PTAB, SYSOBJECTS PSCH, SYSOBJECTS INDS " //
				+ " where CONS.ID = ? AND CONS.TABLEID = TAB.ID AND TAB.SCHID = SCH.ID AND CONS.FINDEXID = INDS.ID and INDS.PID = PTAB.ID AND PTAB.SCHID = PSCH.ID";

		// 返回处理
		ResultSetProcessor<ForeignKey> rsp = new ResultSetProcessor<ForeignKey>() {

			@Override
			public ForeignKey process(ResultSet rs) throws SQLException {
				// If no row matches, an empty ForeignKey is returned and every name in it stays
				// null.
				ForeignKey foreignKey = new ForeignKey();
				if (rs.next()) {
					foreignKey.setUpdateAction(rs.getInt(1));
					foreignKey.setDeleteAction(rs.getInt(2));
					foreignKey.setRefTableSchName(rs.getString(3));
					foreignKey.setRefTableName(rs.getString(4));
					foreignKey.setpTableSchName(rs.getString(5));
					foreignKey.setpTableName(rs.getString(6));
				}
				return foreignKey;
			}
		};

		ForeignKey foreignKey = select(sql, new Object[] { dbObject.getId() }, rsp);
		// The name and both column lists are filled in after the query, so the ForeignKey is
		// complete only when getForeignKey returns.
		foreignKey.setName(dbObject.getObjName());
		// The constraint's own columns come from CONS.INDEXID, and the referenced columns from
		// CONS.FINDEXID.
		foreignKey.setRefColumns(getConsColumnNames(dbObject.getId()));
		foreignKey.setPrimaryColumns(getForeignKeyColumnNames(dbObject.getId()));

		return foreignKey;
	}

	private List<String> getForeignKeyColumnNames(final String consId) {
		// 返回处理
		ResultSetProcessor<List<String>> rsp = new ResultSetProcessor<List<String>>() {

			@Override
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> columnNameList = new ArrayList<String>();
				while (rs.next()) {
					columnNameList.add(rs.getString(1));
				}
				return columnNameList;
			}
		};

		StringBuilder sql = new StringBuilder(128);
		sql.append("select COLS.NAME");
		sql.append(" from ");
		sql.append("SYS.SYSCOLUMNS COLS, ");
		sql.append("SYS.SYSCONS CONS, ");
		sql.append("SYS.SYSINDEXES INDS");
		sql.append(" where CONS.ID = ?");
		// The columns come from the table that owns the referenced index, keeping only its key
		// columns in key order.
		sql.append(" and COLS.ID = (select PID from SYS.SYSOBJECTS where ID = CONS.FINDEXID) and INDS.ID = CONS.FINDEXID and SF_COL_IS_IDX_KEY(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID)=1");
		sql.append(" ORDER BY SF_GET_INDEX_KEY_SEQ(INDS.KEYNUM, INDS.KEYINFO, COLS.COLID)");
		return super.select(sql.toString(), new Object[] { consId }, rsp);
	}

	private String getSeqnoStr() {
		// 数据库对象
		Object database = null;
		// 会话对象
		Session session = SessionContext.currentSession();
		// Both a current session and a DATABASE attribute on it are needed; otherwise the filter
		// is the constant true.
		if (session != null && (database = session.get("DATABASE")) != null) {
			// 段序号
			int seqno = (Integer) ReflectUtil.executeMethod(database, "getSeqno");
			if (seqno >= 0) {
				// A seqno of 3 gives SF_GET_EP_SEQNO(rowid)=3; a negative seqno falls through to
				// true.
				return new StringBuilder("SF_GET_EP_SEQNO(rowid)=").append(seqno).toString();
			}
		}
		return "true";
	}

	private String getDomainDDL(DBObject dbObject) {
		StringBuilder sql = new StringBuilder();
		sql.append("select DOM.NAME, DOM.CHECKINFO, COL.TYPE$, ");
		sql.append(" SF_GET_COLUMN_SIZE(COL.TYPE$, CAST(COL.LENGTH$ AS INT), CAST(COL.SCALE AS INT)) LEN, ");
		sql.append(" COL.SCALE, COL.DEFVAL, SCH.NAME from ");
		// The four bound parameters fill, in order, the schema id, the object id, the constraint's
		// table id and the column id, and the last three all take the domain's id.
		sql.append(" (select ID, NAME from SYS.SYSOBJECTS where TYPE$='SCH' and ID = ?) SCH, ");
		sql.append(" (select * from (select ID, NAME, SCHID from SYS.SYSOBJECTS WHERE ID = ?) OBJ ");
		// The left join keeps a domain that has no check constraint, so its CHECKINFO comes back
		// null.
		sql.append(" left join (select TABLEID, CHECKINFO from SYS.SYSCONS WHERE TABLEID = ?) CONS ");
		sql.append(" on (OBJ.ID = CONS.TABLEID)) DOM, ");
		sql.append(" (select ID, TYPE$, LENGTH$, SCALE, DEFVAL from SYS.SYSCOLUMNS WHERE ID = ?) COL");
		sql.append(" where DOM.SCHID=SCH.ID and COL.ID = DOM.ID");

		ResultSetProcessor<Domain> rsp = new ResultSetProcessor<Domain>() {

			@Override
			public Domain process(ResultSet rs) throws SQLException {
				Domain domain = new Domain();
				if (rs.next()) {
					// NAME, DOM.CHECKINFO, COL.TYPE$, LEN, COL.SCALE, COL.DEFVAL, SCH.NAME
					int index = 0;
					domain.setName(rs.getString(++index));
					// A null or blank check expression is stored as an empty string, so the later
					// check clause is skipped.
					String check = StringUtil.trimToEmpty(rs.getString(++index));
					if (StringUtil.isEmpty(check)) {
						domain.setConstraintValue("");
					} else {
						domain.setConstraintValue(check);
					}
					String dataType = StringUtil.trimToEmpty(rs.getString(++index));
					domain.setDataType(dataType);
					int size = rs.getInt(++index);
					int scale = rs.getInt(++index);
					// SQLUtil.getSizeScale turns the raw size and scale into the values used for
					// the type name, read as entries 0 and 1.
					int[] sizeScale = SQLUtil.getSizeScale(dataType, size, scale);
					domain.setSize(String.valueOf(sizeScale[0]));
					domain.setScale(String.valueOf(sizeScale[1]));
					domain.setDefaultValue(StringUtil.trimToEmpty(rs.getString(++index)));
					domain.setSchemaName(StringUtil.trimToEmpty(rs.getString(++index)));
					return domain;
				}
				// No matching row gives null, which buildDomainCreateDDL turns into an empty
				// string.
				return null;
			}
		};
		// The schema id and the domain id are passed in the same order as the placeholders in the
		// query.
		Domain domain = select(sql.toString(), new Object[] { dbObject.getSchId(), dbObject.getId(), dbObject.getId(), dbObject.getId() }, rsp);

		return buildDomainCreateDDL(domain);
	}

	private String buildDomainCreateDDL(Domain domain) {
		// A null domain, for example when the catalog query found no row, gives an empty
		// definition.
		if (domain == null) {
			return "";
		}
		StringBuilder sql = new StringBuilder();
		sql.append("create domain ");
		StringBuilder fullName = new StringBuilder();
		fullName.append("\"");
		// These names are quoted with StringUtil's helper, while the other builders use SQLUtil's.
		fullName.append(StringUtil.processDoubleQuoteOfName(domain.getSchemaName()));
		fullName.append("\"");
		fullName.append(".");
		fullName.append("\"");
		fullName.append(StringUtil.processDoubleQuoteOfName(domain.getName()));
		fullName.append("\"");
		sql.append(new StringBuilder(fullName.toString()).append(" ").toString());
		// SQLUtil.getRealTypeName combines the type, size and scale into the type text written
		// after the name.
		sql.append(SQLUtil.getRealTypeName(domain.getDataType(), domain.getSize(), domain.getScale()));
		// Default and check clauses each start on a new line and appear only when non-empty, for
		// example create domain "s"."d" INT, then default 0, then check(VALUE > 0) on separate
		// lines.
		if (StringUtil.isNotEmpty(domain.getDefaultValue())) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append("default ");
			sql.append(domain.getDefaultValue());
		}
		if (StringUtil.isNotEmpty(domain.getConstraintValue())) {
			sql.append(StringUtil.LINE_SEPARATOR);
			sql.append(new StringBuilder("check(").append(domain.getConstraintValue()).append(")").toString());
		}

		return sql.toString();
	}

}
