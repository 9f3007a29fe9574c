/*
 * Answers catalog lookups for an SQL editor's assistant: it builds SQL text over SYS.SYSOBJECTS, a
 * few SYS views and prepared-statement metadata, runs it through the select helpers inherited from
 * JdbcDao, and maps rows with an inline ResultSetProcessor. The name lookups return two-element
 * arrays of schema name and object name, sorted by SCHNAME then OBJNAME, while getAllSchemaObjects
 * turns rows into ProposalInfo values. getColumnNames builds a zero-row query and hands it to
 * getColumnNamesFromSubquery, which reads only metadata and formats each type with getColumnDesc.
 * getPackageObjects sends one PL/SQL block whose entry call carries the current session's user and
 * schema. The class declares no fields, so calls share no state here.
 */
package com.norrolix.isql.dao.impl;

import com.norrolix.common.persistence.dao.JdbcDao;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.Service;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.ISqlAssistantDao;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.proposal.ProposalUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import plsql.DBObjectType;

/**
 * Registered as a service and has no instance state of its own; each method builds its SQL afresh
 * and relies on the inherited select helpers and getConnection for database access.
 */
@Service
public class SqlAssistantDao extends JdbcDao implements ISqlAssistantDao{	
	
	/**
	 * Passes a null schema to the two-argument overload. That method then leaves out the
	 * target-schema condition and binds no parameter, so synonyms pointing at matching objects in
	 * any schema are returned.
	 */
	@Override
	public List<String[]> getSynonymNames(DBObjectType type) {
		return this.getSynonymNames(null, type);
	}

	/**
	 * Builds the query from one of two templates plus a type-specific condition, so every branch
	 * yields the same two columns, SCHNAME and OBJNAME. Database-level kinds (tablespaces,
	 * schemas, public synonyms, users, roles and similar) put NULL in SCHNAME. Schema-level kinds
	 * join each object to its owning schema row, so SCHNAME carries that schema's name. The result
	 * holds one [schema, name] pair per row.
	 */
	@Override
	public List<String[]> getDBObjectNames(DBObjectType type) {
		// The template ends with "where ", so any branch that uses it must append a condition
		// right after it. The literal NULL keeps the column count equal to the schema-level
		// queries, which lets the shared row mapper read two columns in every case.
		String dbObjectSql = "select NULL SCHNAME, NAME OBJNAME from SYS.SYSOBJECTS where ";
		// Self-join of SYSOBJECTS: OBJ rows are matched to the SCH row whose ID equals OBJ.SCHID,
		// and SCH is limited to TYPE$='SCH'. Branches therefore append conditions starting with
		// AND.
		String schObjectSql = "select SCH.NAME SCHNAME, OBJ.NAME OBJNAME from SYS.SYSOBJECTS SCH, SYS.SYSOBJECTS OBJ where SCH.ID = OBJ.SCHID AND SCH.TYPE$='SCH' ";
		StringBuilder sql = new StringBuilder(128);
		switch (type) {
		// 仅获取数据库缺省模式下的对象NAME
		case TABLESPACE:
			// Tablespaces come from a system view rather than SYSOBJECTS; the NULL column keeps
			// the [schema, name] shape.
			sql.append(" select NULL SCHNAME, NAME OBJNAME from SYS.V$TABLESPACE");
			break;
		case HUGE_TABLESPACE:
			sql.append(" select NULL SCHNAME, NAME OBJNAME from SYS.V$HUGE_TABLESPACE");
			break;
		case SCHEMA:
			sql.append(dbObjectSql);
			sql.append(" TYPE$ = 'SCH'");
			break;
		case PUBLIC_SYNONYM:
			sql.append(dbObjectSql);
			sql.append(" TYPE$ = 'DSYNOM'");
			break;
		case DIRECTORY:
			sql.append(dbObjectSql);
			sql.append(" TYPE$ = 'DIR'");
			break;
		case ROLE:
			sql.append(dbObjectSql);
			sql.append(" TYPE$ = 'UR' and SUBTYPE$='ROLE' ");
			break;
		case USER:
			sql.append(dbObjectSql);
			sql.append(" TYPE$ = 'UR' and SUBTYPE$='USER' ");
			break;
		case PUBLIC_DBLINK:
			sql.append(dbObjectSql);
			sql.append(" TYPE$ = 'GDBLINK'");
			break;
		case CIPHER:
			// DISTINCT collapses repeated CYT_NAME values from the view into one row each.
			sql.append("select distinct NULL SCHNAME, CYT_NAME OBJNAME from SYS.V$CIPHERS");
			break;
		// 获取各模式下的对象名称
		case TABLE:
			sql.append(schObjectSql);
			sql.append(" AND (OBJ.SUBTYPE$ = 'UTAB' or OBJ.SUBTYPE$ = 'STAB')");
			break;
		case VIEW:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'VIEW'");
			break;
		case MATERIALIZED_VIEW:
			sql.append(schObjectSql);
			// Keeps only VIEW rows whose INFO1 has at least one bit of the mask set.
			// getAllSchemaObjects applies the same test to tell VIEW from MATERIALIZED_VIEW, so
			// the two methods classify rows alike.
			sql.append(" AND OBJ.SUBTYPE$ = 'VIEW' AND (OBJ.INFO1 & 0x001FFFE0)!=0");
			break;
		case PROCEDURE:
			sql.append(schObjectSql);
			// PROCEDURE and FUNCTION share SUBTYPE$ 'PROC' and differ only in the lowest bit of
			// INFO1. A value of 1 selects procedures and 0 selects functions, matching the mapping
			// in getAllSchemaObjects.
			sql.append(" AND OBJ.SUBTYPE$ = 'PROC' AND OBJ.INFO1&0x01=1");
			break;
		case FUNCTION:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'PROC' AND OBJ.INFO1&0x01=0");
			break;
		case SEQUENCE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'SEQ'");
			break;
		case TRIGGER:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'TRIG'");
			break;
		case PACKAGE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'PKG'");
			break;
		case CLASS:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'CLASS'");
			break;
		case TYPE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'TYPE'");
			break;
		case DOMAIN:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'DOMAIN'");
			break;
		case CONTEXT:
			// In this method CONTEXT uses the database-level template and filters on SUBTYPE$
			// alone, so its SCHNAME column is NULL. The schema-scoped method joins contexts to
			// their schema instead.
			sql.append(dbObjectSql);
			sql.append(" SUBTYPE$ ='CONTEXT'");
			break;
		case SCH_DBLINK:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'DBLINK'");
			break;
		case SCH_SYNONYM:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'SYNOM'");
			break;
		case INDEX:
			// INDEX needs its own query because it also joins SYS.SYSINDEXES on the object ID.
			// Only indexes whose FLAG has both bits of the 0x10001 mask clear are kept.
			sql.append("select SCH.NAME SCHNAME, OBJ.NAME OBJNAME from SYS.SYSOBJECTS SCH, SYS.SYSOBJECTS OBJ, SYS.SYSINDEXES IDX where SCH.ID = OBJ.SCHID AND SCH.TYPE$='SCH' ");
			sql.append(" AND OBJ.SUBTYPE$ = 'INDEX' AND OBJ.ID = IDX.ID AND IDX.FLAG & 0x10001 = 0");
			break;
		case CONTEXT_INDEX:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'CNTIND'");
			break;
		default:
			break;
		}
		
		// The sort uses the output aliases, so one clause fits every template. The leading space
		// keeps it apart from the last appended condition.
		sql.append(" order by SCHNAME, OBJNAME ");
		// Runs without bind parameters, since every value is literal in the text. The mapper
		// copies columns 1 and 2 into a new [schema, name] array per row and returns an empty list
		// when there are no rows.
		return super.select(sql.toString(), new ResultSetProcessor<List<String[]>>() {
			public List<String[]> process(ResultSet rs) throws SQLException {
				List<String[]> names = new ArrayList<String[]>();
				while(rs.next()){
					names.add(new String[]{rs.getString(1),rs.getString(2)});
				}
				return names;
			}
		});
	}

	/**
	 * Same type-to-condition mapping as getDBObjectNames but limited to one schema, which is bound
	 * to the single placeholder in the template. The value is compared to SCH.NAME as given, with
	 * no quote handling, so it must match the stored schema name exactly. Each returned pair
	 * carries that stored schema name as its first element.
	 */
	@Override
	public List<String[]> getSchemaObjectNames(String schema, DBObjectType type) {
		// The template ends with the "SCH.NAME = ?" placeholder, and the conditions appended below
		// add no further placeholders, so the one-element parameter array at the select stays in
		// step.
		String schObjectSql = "select SCH.NAME SCHNAME, OBJ.NAME OBJNAME from SYS.SYSOBJECTS SCH, SYS.SYSOBJECTS OBJ where SCH.ID = OBJ.SCHID AND SCH.TYPE$='SCH' AND SCH.NAME = ?";
		StringBuilder sql = new StringBuilder(128);
		switch(type){
		case TABLE:
			sql.append(schObjectSql);
			sql.append(" AND (OBJ.SUBTYPE$ = 'UTAB' or OBJ.SUBTYPE$ = 'STAB')");
			break;
		case VIEW:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'VIEW'");
			break;
		case MATERIALIZED_VIEW:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'VIEW' AND (OBJ.INFO1 & 0x001FFFE0)!=0");
			break;
		case PROCEDURE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'PROC' AND OBJ.INFO1&0x01=1");
			break;
		case FUNCTION:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'PROC' AND OBJ.INFO1&0x01=0");
			break;
		case SEQUENCE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'SEQ'");
			break;
		case TRIGGER:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'TRIG'");
			break;
		case PACKAGE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'PKG'");
			break;
		case CLASS:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'CLASS'");
			break;
		case TYPE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'TYPE'");
			break;
		case DOMAIN:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'DOMAIN'");
			break;
		case CONTEXT:
			sql.append(schObjectSql);
			sql.append("AND OBJ.SUBTYPE$ ='CONTEXT'");
			break;
		case SCH_DBLINK:
			sql.append(schObjectSql);
			sql.append("AND OBJ.SUBTYPE$ ='DBLINK'");
			break;
		case SCH_SYNONYM:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'SYNOM'");
			break;
		case INDEX:
				sql.append(schObjectSql);
				sql.append(" AND OBJ.SUBTYPE$ = 'INDEX' ");
				break;
		case CONTEXT_INDEX:
				sql.append(schObjectSql);
				sql.append(" AND OBJ.SUBTYPE$ = 'CNTIND' ");
				break;
		default:
			break;
		}
		sql.append(" order by SCHNAME, OBJNAME ");
		// The schema is the only bind value. The mapper builds [SCHNAME, OBJNAME] pairs just as in
		// getDBObjectNames.
		return super.select(sql.toString(), new Object[]{schema}, new ResultSetProcessor<List<String[]>>() {
			public List<String[]> process(ResultSet rs) throws SQLException {
				List<String[]> names = new ArrayList<String[]>();
				while(rs.next()){
					names.add(new String[]{rs.getString(1),rs.getString(2)});
				}
				return names;
			}
		});
	}

	/**
	 * Finds synonyms whose target object is of the requested type. The inner UNION gathers public
	 * synonyms (TYPE$ 'DSYNOM', NULL schema) and schema synonyms (SUBTYPE$ 'SYNOM' with their
	 * owner's name). For each it derives a target schema and object name from info6 via
	 * SF_SYNON_INFO6_GET_OBJ_NAME with 1 and 2. These are joined to SCH and OBJ, and the type
	 * condition tests the target OBJ, while the columns returned are the synonym's own schema and
	 * name.
	 */
	@Override
	public List<String[]> getSynonymNames(String schema, DBObjectType type) {
		// The lines beginning with "--" are SQL comments inside the statement, so each must end
		// with the "\n" that follows it. Without the newline, the rest of the text would be
		// commented out. UNION also removes duplicate rows before the join.
		String schObjectSql =
		"select /*+hash_cmp_opt_flag(8)*/ \n"+
		"        SYNOM.SCH_NAME SCHNAME,\n"+
		"        SYNOM.OBJ_NAME OBJNAME\n"+
		"        --SCH.NAME SCH            ,\n"+
		"        --OBJ.NAME OBJ\n"+
		"from\n"+
		"        (\n"+
		"        (\n"+
		"                select\n"+
		"                        SF_SYNON_INFO6_GET_OBJ_NAME(info6, 1) related_sch_name,\n"+
		"                        SF_SYNON_INFO6_GET_OBJ_NAME(info6, 2) related_obj_name,\n"+
		"                        NULL SCH_NAME                                         ,\n"+
		"                        NAME OBJ_NAME\n"+
		"                from\n"+
		"                        SYS.SYSOBJECTS\n"+
		"                where\n"+
		"                        type$ ='DSYNOM'\n"+
		"        )\n"+
		"\n"+
		"UNION\n"+
		"        (\n"+
		"                select\n"+
		"                        SF_SYNON_INFO6_GET_OBJ_NAME(SYNOM_OBJ.info6, 1) related_sch_name,\n"+
		"                        SF_SYNON_INFO6_GET_OBJ_NAME(SYNOM_OBJ.info6, 2) related_obj_name,\n"+
		"                        SYNOM_SCH.NAME SCH_NAME                                         ,\n"+
		"                        SYNOM_OBJ.NAME OBJ_NAME\n"+
		"                from\n"+
		"                        SYS.SYSOBJECTS SYNOM_OBJ,\n"+
		"                        SYS.SYSOBJECTS SYNOM_SCH\n"+
		"                where\n"+
		"                        SYNOM_SCH.ID      = SYNOM_OBJ.SCHID\n"+
		"                    AND SYNOM_SCH.\"TYPE$\" = 'SCH'\n"+
		"                    AND SYNOM_OBJ.subtype$='SYNOM'\n"+
		"        )\n"+
		"        ) SYNOM           ,\n"+
		"        SYS.SYSOBJECTS SCH,\n"+
		"        SYS.SYSOBJECTS OBJ\n"+
		"WHERE\n"+
		"        SCH.ID         = OBJ.SCHID\n"+
		"    AND SCH.NAME       = SYNOM.related_sch_name\n"+
		"    AND OBJ.NAME       = SYNOM.related_obj_name\n";
		
		// The optional schema condition tests SCH.NAME, the target object's schema, not the
		// synonym's. It is appended before the switch so the placeholder sits ahead of the type
		// condition. A null or empty schema adds no placeholder, and the matching check at the
		// select then binds nothing.
		if(StringUtil.isNotEmpty(schema)){
			schObjectSql += "    AND SCH.NAME = ?\n";
		}
		
		StringBuilder sql = new StringBuilder(128);
		switch(type){
		case TABLE:
			sql.append(schObjectSql);
			sql.append(" AND (OBJ.SUBTYPE$ = 'UTAB' or OBJ.SUBTYPE$ = 'STAB')");
			break;
		case VIEW:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'VIEW'");
			break;
		case MATERIALIZED_VIEW:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'VIEW' AND (OBJ.INFO1 & 0x001FFFE0)!=0");
			break;
		case PROCEDURE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'PROC' AND OBJ.INFO1&0x01=1");
			break;
		case FUNCTION:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'PROC' AND OBJ.INFO1&0x01=0");
			break;
		case SEQUENCE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'SEQ'");
			break;
		case TRIGGER:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'TRIG'");
			break;
		case PACKAGE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'PKG'");
			break;
		case CLASS:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'CLASS'");
			break;
		case TYPE:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'TYPE'");
			break;
		case DOMAIN:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'DOMAIN'");
			break;
		case CONTEXT:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ ='CONTEXT'");
			break;
		case SCH_DBLINK:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ ='DBLINK'");
			break;
		case SCH_SYNONYM:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'SYNOM'");
			break;
		case INDEX:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'INDEX' ");
			break;
		case CONTEXT_INDEX:
			sql.append(schObjectSql);
			sql.append(" AND OBJ.SUBTYPE$ = 'CNTIND' ");
			break;
		default:
			// Types without a synonym mapping return an empty list at once, without querying the
			// database.
			return new ArrayList<String[]>(0);
		}
		
		sql.append(" order by SCHNAME, OBJNAME ");
		
		// Shared by both select calls below; it maps each row to a new [synonym schema, synonym
		// name] pair.
		ResultSetProcessor<List<String[]>> rsp = new ResultSetProcessor<List<String[]>>() {
			public List<String[]> process(ResultSet rs) throws SQLException {
				List<String[]> names = new ArrayList<String[]>();
				while(rs.next()){
					names.add(new String[]{rs.getString(1),rs.getString(2)});
				}
				return names;
			}
		};
		
		// Must use the same test as the one that appended "AND SCH.NAME = ?", so the number of
		// bind values always equals the number of placeholders.
		if(StringUtil.isNotEmpty(schema)){
			return super.select(sql.toString(), new Object[]{schema},rsp);
		}else{
			return super.select(sql.toString(), rsp);
		}
	}	

	/**
	 * Builds a query that names the table with a quoted identifier and reads its columns through
	 * getColumnNamesFromSubquery. Each name goes through SQLUtil.processDoubleQuoteOfName before
	 * being wrapped in double quotes.
	 */
	@Override
	public List<String[]> getColumnNames(String schema, String tableName) {
		// The schema prefix, with its trailing dot, appears only when a schema is given. For
		// example, schema S and table T give select top 0  * from "S"."T", while an empty schema
		// gives select top 0  * from "T".
		schema = StringUtil.isNotEmpty(schema)?"\""+SQLUtil.processDoubleQuoteOfName(schema)+"\".":"";
		tableName = "\""+SQLUtil.processDoubleQuoteOfName(tableName)+"\"";
		// "top 0" limits the query to no rows. The statement is only prepared to obtain its result
		// metadata and is never executed.
		String sql = "select top 0  * from "+schema+tableName;
		return getColumnNamesFromSubquery(sql);
	}

	/**
	 * Prepares the given SQL and reads the columns from its ResultSetMetaData without executing
	 * it. Each column becomes [column name, table name or "" when absent, lowercase type text from
	 * getColumnDesc]. If preparing the statement or reading the metadata throws, the catch block
	 * ignores it and the method returns the columns gathered so far, possibly none, still sorted.
	 */
	@Override
	public List<String[]> getColumnNamesFromSubquery(String subquery) {
		List<String[]> columnNames = new ArrayList<String[]>();
		PreparedStatement preparedStatement = null;
		ResultSetMetaData resultSetMetaData = null;
		try {
			preparedStatement = getConnection().prepareStatement(subquery);
			resultSetMetaData = preparedStatement.getMetaData();
			// JDBC numbers metadata columns from 1, so the loop runs from 1 through columnNum
			// inclusive.
			int columnNum = resultSetMetaData.getColumnCount();
			for(int i=1;i<=columnNum;i++){
				// The nullable flag is true for every value other than columnNoNulls, including
				// columnNullableUnknown. So " NOT NULL" is appended only when the driver
				// explicitly reports columnNoNulls.
				columnNames.add(new String[]{resultSetMetaData.getColumnName(i),
						StringUtil.trimToEmpty(resultSetMetaData.getTableName(i)),
						getColumnDesc(resultSetMetaData.getColumnTypeName(i),
								resultSetMetaData.getPrecision(i),resultSetMetaData.getScale(i)
								,resultSetMetaData.isNullable(i)!=ResultSetMetaData.columnNoNulls)});
			}
		} catch (Exception e) {
			
		} finally {
			// Closing is attempted whether or not the metadata read succeeded, and an error while
			// closing is ignored so that the list is still returned.
			try {
				if(preparedStatement != null){
					preparedStatement.close();
				}
			} catch (Exception e2) {}
		}
		
		// Sorts by column name, then by table name, after trimming each and treating null as "".
		// compareTo is case-sensitive and compares by character code, so "ID" sorts before "id".
		// Two rows ["ID","T1"] and ["ID","T0"] end up with T0 first.
		Collections.sort(columnNames, new Comparator<String[]>() {
			public int compare(String[] o1, String[] o2) {
				int reCode = StringUtil.trimToEmpty(o1[0]).compareTo(StringUtil.trimToEmpty(o2[0]));
				if(reCode == 0){
					return StringUtil.trimToEmpty(o1[1]).compareTo(StringUtil.trimToEmpty(o2[1]));
				}else{
					return reCode;
				}
			}
		});
		return columnNames;
	}
	
	/**
	 * Turns a JDBC type name, precision and scale into text, using the SQLUtil checks to decide
	 * where parentheses go and SQLUtil.getSizeScale for the numbers. Element 0 of its result is
	 * printed as the size and element 1 as the scale or fraction. The whole text is lowercased at
	 * the end, including any NOT NULL suffix.
	 */
	private String getColumnDesc(String typeName,int size,int scale,boolean isAllowNull){
		StringBuilder text = new StringBuilder();
		// When neither precision nor scale can be changed for this type, the bare name is used,
		// and size and scale are ignored.
		if(!SQLUtil.canModifyPrecision(typeName) && !SQLUtil.canModifyScale(typeName)){
			text.append(typeName);
		}else{
			int[] sizeScale = SQLUtil.getSizeScale(typeName, size,scale);
			
			if(!SQLUtil.isIntervalType(typeName)){
				// Plain non-interval types without "TIME" get name(size) or name(size,scale). For
				// example, a type whose scale is modifiable, with sizeScale {10, 2}, becomes
				// name(10,2).
				if(typeName.indexOf("TIME")==-1){
					text.append(typeName);
					text.append("(");
					text.append(sizeScale[0]);
					if(SQLUtil.canModifyScale(typeName)){
						text.append(",");
						text.append(sizeScale[1]);
					}
					text.append(")");
				}else{
					// Time-zone types put the fractional precision right after the first word,
					// before the "WITH ..." part, and use only sizeScale[1]. The prefix checks
					// include a trailing space, so "TIMESTAMP ..." never matches "TIME ". For
					// example, "TIMESTAMP WITH TIME ZONE" with sizeScale[1] = 6 becomes
					// timestamp(6) with time zone.
					if(typeName.indexOf("WITH TIME ZONE")!=-1){
						if(typeName.startsWith("TIME ")){
							text.append("TIME("+sizeScale[1]+") WITH TIME ZONE");
						}else if(typeName.startsWith("TIMESTAMP ")){
							text.append("TIMESTAMP("+sizeScale[1]+") WITH TIME ZONE");
						}else{
							// Any time-zone type name starting with neither "TIME " nor "TIMESTAMP
							// " is written with the DATETIME keyword.
							text.append("DATETIME("+sizeScale[1]+") WITH TIME ZONE");
						}
					}else if(typeName.indexOf("WITH LOCAL TIME ZONE")!=-1){
						if(typeName.startsWith("TIME ")){
							text.append("TIME("+sizeScale[1]+") WITH LOCAL TIME ZONE");
						}else if(typeName.startsWith("TIMESTAMP ")){
							text.append("TIMESTAMP("+sizeScale[1]+") WITH LOCAL TIME ZONE");
						}else{
							text.append("DATETIME("+sizeScale[1]+") WITH LOCAL TIME ZONE");
						}					
					}else{
						// Other names containing "TIME" and no zone clause get only the fraction
						// appended. With sizeScale[1] = 6, a name such as "TIMESTAMP" becomes
						// timestamp(6).
						text.append(typeName).append("("+sizeScale[1]+")");
					}
				}
			}else{
				// Interval ranges put the size after the leading field and the scale after the
				// trailing field. For example, "INTERVAL DAY TO SECOND" with sizeScale {2, 6},
				// when scale is modifiable, becomes interval day(2) to second(6).
				if(typeName.contains(" TO ")){
					text.append(typeName.substring(0, typeName.indexOf(" TO ")));
					text.append("(");
					text.append(sizeScale[0]);
					text.append(")");
					// The substring starts at " TO " itself, so the space before TO is kept
					// between the two parts.
					text.append(typeName.substring(typeName.indexOf(" TO "), typeName.length()));
					if(SQLUtil.canModifyScale(typeName)){
						text.append("(");
						text.append(sizeScale[1]);
						text.append(")");
					}
				}else{
					// Single-field intervals use name(size), or name(size,scale) when scale is
					// modifiable.
					text.append(typeName);
					text.append("(");
					text.append(sizeScale[0]);
					if(SQLUtil.canModifyScale(typeName)){
						text.append(",");
						text.append(sizeScale[1]);
					}
					text.append(")");
				}
			}
		}
		
		// Added after all parentheses and lowercased with the rest, so it appears as " not null".
		if(!isAllowNull){
			text.append(" NOT NULL");
		}
		return text.toString().toLowerCase();
	}

	/**
	 * Lists the SCHOBJ rows of one schema as completion proposals. The schema name is placed in a
	 * single-quoted literal after SQLUtil.processSingleQuoteOfName and compared exactly to stored
	 * schema names. If no schema matches, the subquery gives no id, the schid comparison holds for
	 * no row, and the list is empty.
	 */
	@Override
	public List<ProposalInfo> getAllSchemaObjects(final String schemaName) {
		ResultSetProcessor<List<ProposalInfo>> rsp = new ResultSetProcessor<List<ProposalInfo>>() {
			@Override
			public List<ProposalInfo> process(ResultSet rs) throws SQLException {
				List<ProposalInfo> list = new ArrayList<>();
				ProposalInfo proposal = null;
				while(rs.next()){
					DBObjectType type = null;
					// The columns follow the select order: 1 is the object name, 2 is SUBTYPE$ and
					// 3 is INFO1.
					String subtype = rs.getString(2);
					// getInt returns 0 for SQL NULL, so a NULL INFO1 maps a VIEW row to VIEW and a
					// PROC row to FUNCTION.
					int info1 = rs.getInt(3);
					if(StringUtil.equals("UTAB", subtype) || StringUtil.equals("STAB", subtype)){
						type = DBObjectType.TABLE;
					}else if(StringUtil.equals("VIEW", subtype)){
						// These masks match the conditions that getDBObjectNames uses for the same
						// types, so both methods classify a row the same way.
						type = (info1 & 0x001fffe0) == 0 ? DBObjectType.VIEW : DBObjectType.MATERIALIZED_VIEW;
					}else if(StringUtil.equals("PROC", subtype)){
						type = (info1 & 0x01) == 1 ? DBObjectType.PROCEDURE : DBObjectType.FUNCTION;
					}else if(StringUtil.equals("SEQ", subtype)){
						type = DBObjectType.SEQUENCE;
					}else if(StringUtil.equals("TRIG", subtype)){
						type = DBObjectType.TRIGGER;
					}else if(StringUtil.equals("PKG", subtype)){
						type = DBObjectType.PACKAGE;
					}else if(StringUtil.equals("CLASS", subtype)){
						type = DBObjectType.CLASS;
					}else if(StringUtil.equals("TYPE", subtype)){
						type = DBObjectType.TYPE;
					}else if(StringUtil.equals("DOMAIN", subtype)){
						type = DBObjectType.DOMAIN;
					}else if(StringUtil.equals("CONTEXT", subtype)){
						type = DBObjectType.CONTEXT;
					}else if(StringUtil.equals("DBLINK", subtype)){
						type = DBObjectType.SCH_DBLINK;
					}else if(StringUtil.equals("SYNOM", subtype)){
						type = DBObjectType.SCH_SYNONYM;
					}else if(StringUtil.equals("INDEX", subtype)){
						type = DBObjectType.INDEX;
					}else if(StringUtil.equals("CNTIND", subtype)){
						type = DBObjectType.CONTEXT_INDEX;
					}else{
						// Subtypes with no mapping are skipped without creating a proposal, so the
						// list can be shorter than the result set.
						continue;
					}
					// The proposal takes the schemaName argument as passed, not a value read from
					// the row.
					proposal = ProposalUtil.getProposalInfo(rs.getString(1), schemaName, type);
					list.add(proposal);
				}
				return list;
			}
		};
		
		StringBuilder sql = new StringBuilder();
		// DISTINCT applies to the whole (name, subtype$, INFO1) triple, so rows differing in INFO1
		// still produce separate proposals.
		sql.append("select distinct SCHOBJ_INNER.name, SCHOBJ_INNER.subtype$, SCHOBJ_INNER.INFO1 from sys.sysobjects SCHOBJ_INNER");
		sql.append(new StringBuilder(" where SCHOBJ_INNER.type$='SCHOBJ' and SCHOBJ_INNER.schid=(select id from sys.sysobjects where type$='SCH' and name='")
			.append(SQLUtil.processSingleQuoteOfName(schemaName))
			.append("') ").toString());
		// In LIKE, % matches any run of characters, _ matches exactly one and $ is literal. This
		// drops names that start with CTI$ and end with $ plus one more character, and names
		// ending in $AUX.
		sql.append(" and SCHOBJ_INNER.NAME not like 'CTI$%$_' and SCHOBJ_INNER.NAME not like '%$AUX' ");
		// Ordering by subtype groups the proposals by kind. The trailing semicolon is sent as part
		// of the statement text.
		sql.append(" order by SCHOBJ_INNER.SUBTYPE$;");
		return super.select(sql.toString(), rsp);
	}

	/**
	 * Lists the procedures or functions of a package by running a PL/SQL block that reports the
	 * package's members. Only rows whose type column equals PROC, when type is PROCEDURE, or FUNC,
	 * for any other type, are kept. Each result is [package name, member name].
	 */
	@Override
	public List<String[]> getPackageObjects(final DBObjectType type, String schema, String pkg) {
		// Schema and package names go through ProposalInfo.removeDoubleQuoteOfName because the
		// block compares them directly to SYSOBJECTS names. They are then placed in single-quoted
		// literals via SQLUtil.processSingleQuoteOfName.
		schema = ProposalInfo.removeDoubleQuoteOfName(schema);	
		final String pkgName = ProposalInfo.removeDoubleQuoteOfName(pkg);
		// A current session must exist here: its user name and schema become the first two
		// arguments of show_para_info, used for the privilege check and for prefixing names with
		// their schema.
		Session session = SessionContext.currentSession();
		// Declares helpers, then calls show_para_info. That procedure returns with no result set
		// when obj_is_exists finds nothing or user_has_priv reports no privilege. It follows
		// synonyms through get_real_obj, counts parameters with SF_GET_PARA_CNT (one SQLCODE ends
		// it quietly, others are raised again) and loops SF_GET_PARA_INFO from index 0, or one
		// pass at -1 for 'PROC'. Composite items recurse through show_level_info into the nested
		// table tab_arr. Finally, for kinds other than tables, views and types, it selects name,
		// type$, io, def and rt_type from table(tab_arr). The trailing 0 lets a public synonym be
		// tried when no object or synonym exists in the schema.
		String sql = new StringBuilder("declare\n")
			.append("type r1\n")
			.append("is\n")
			.append("        record\n")
			.append("        (\n")
			.append("                name     varchar,\n")
			.append("                type$    varchar,\n")
			.append("                io       varchar,\n")
			.append("                def      varchar,\n")
			.append("                nullable varchar,\n")
			.append("                rt_type  varchar);\n")
			.append("type tab_info\n")
			.append("is\n")
			.append("        table of r1;\n")
			.append("        --嵌套表插入一条记录\n")
			.append("procedure insert_one_row\n")
			.append("        (\n")
			.append("                tab_arr in out tab_info,\n")
			.append("                name     varchar,\n")
			.append("                type$    varchar,\n")
			.append("                io       varchar,\n")
			.append("                def      varchar,\n")
			.append("                nullable varchar,\n")
			.append("                rt_type  varchar)\n")
			.append("as\n")
			.append("        rec_tmp r1;\n")
			.append("        last_row int;\n")
			.append("begin\n")
			.append("        rec_tmp.name = name;\n")
			.append("        rec_tmp.type$ = type$;\n")
			.append("        rec_tmp.io = io;\n")
			.append("        rec_tmp.def = def;\n")
			.append("        rec_tmp.nullable = nullable;\n")
			.append("        rec_tmp.rt_type = rt_type;\n")
			.append("        tab_arr.extend(1);\n")
			.append("        last_row = tab_arr.last;\n")
			.append("        tab_arr(last_row) = rec_tmp;\n")
			.append("end;\n")
			.append("--初始化参数信息\n")
			.append("procedure para_init\n")
			.append("        (\n")
			.append("                name     in out varchar,\n")
			.append("                type$    in out varchar,\n")
			.append("                io       in out varchar,\n")
			.append("                def      in out varchar,\n")
			.append("                nullable in out varchar,\n")
			.append("                rt_type  in out varchar)\n")
			.append("as\n")
			.append("begin\n")
			.append("        name = '';\n")
			.append("        type$ = '';\n")
			.append("        io = '';\n")
			.append("        def = '';\n")
			.append("        nullable = '';\n")
			.append("        rt_type = '';\n")
			.append("end;\n")
			.append("\n")
			.append("--显示复合类型信息\n")
			.append("procedure show_level_info\n")
			.append("        (\n")
			.append("                \n")
			.append("                obj_name         varchar,\n")
			.append("                obj_sid          int,\n")
			.append("                sid              int,\n")
			.append("                typestr          varchar,\n")
			.append("                nth_para         int,\n")
			.append("                comb_name  in out varchar,\n")
			.append("                comb_type  in out varchar,\n")
			.append("                comb_local in out int,\n")
			.append("                comb_n_item       int,\n")
			.append("                comb_schid in out int,\n")
			.append("                comb_no    in out int,\n")
			.append("                tab_arr    in out tab_info)\n")
			.append("as\n")
			.append("        org_name       varchar;\n")
			.append("        org_type       varchar;\n")
			.append("        org_local      int;\n")
			.append("        org_schid      int;\n")
			.append("        org_no         int;\n")
			.append("        para_name      varchar;\n")
			.append("        full_para_name varchar;\n")
			.append("        para_type      varchar;\n")
			.append("        full_para_type varchar;\n")
			.append("        sch_name       varchar;\n")
			.append("        para_io        varchar;\n")
			.append("        para_default   varchar;\n")
			.append("        para_nullable  varchar;\n")
			.append("        para_rt_type   varchar;\n")
			.append("        comb_name_1    varchar;\n")
			.append("        comb_type_1    varchar;\n")
			.append("        comb_local_1   int;\n")
			.append("        comb_n_item_1  int;\n")
			.append("        comb_schid_1   int;\n")
			.append("        comb_no_1      int;\n")
			.append("        is_comb        int;\n")
			.append("        n_para         int;\n")
			.append("        i              int;\n")
			.append("begin\n")
			.append("        n_para = comb_n_item;\n")
			.append("        i = 0;\n")
			.append("        loop\n")
			.append("                if (i = n_para) then\n")
			.append("                        exit;\n")
			.append("                end if;\n")
			.append("                para_init(para_name, para_type, para_io, para_default, para_nullable, para_rt_type);\n")
			.append("                --记录原始值,用于还原\n")
			.append("                org_name = comb_name;\n")
			.append("                org_type = comb_type;\n")
			.append("                org_local = comb_local;\n")
			.append("                org_schid = comb_schid;\n")
			.append("                org_no = comb_no;\n")
			.append("                if (comb_local = 0) then\n")
			.append("                        is_comb = SF_GET_PARA_INFO(comb_name, comb_schid, comb_type, i, para_name, para_type, para_io, para_default, para_nullable, para_rt_type, comb_name_1, comb_type_1, comb_local_1, comb_n_item_1, comb_schid_1, comb_no_1);\n")
			.append("                else\n")
			.append("                        is_comb = SF_GET_PARA_INFO(obj_name, sid, typestr, i, para_name, para_type, para_io, para_default, para_nullable, para_rt_type, comb_name, comb_type, comb_local, comb_n_item, comb_schid, comb_no);\n")
			.append("                        comb_name_1 = comb_name;\n")
			.append("                        comb_type_1 = comb_type;\n")
			.append("                        comb_local_1 = comb_local;\n")
			.append("                        comb_n_item_1 = comb_n_item;\n")
			.append("                        comb_schid_1 = comb_schid;\n")
			.append("                        comb_no_1 = comb_no;\n")
			.append("                end if;\n")
			.append("                --跨模式的变量名添加模式前缀\n")
			.append("                if (comb_local = 0 and obj_sid != comb_schid) then\n")
			.append("                        select\n")
			.append("                                name\n")
			.append("                        into\n")
			.append("                                sch_name\n")
			.append("                        from\n")
			.append("                                sys.sysobjects\n")
			.append("                        where\n")
			.append("                                id = comb_schid\n")
			.append("                            and type$='SCH';\n")
			.append("                        \n")
			.append("                        full_para_name = sch_name || '.' || para_name;\n")
			.append("                else\n")
			.append("                        full_para_name = para_name;\n")
			.append("                end if;\n")
			.append("                --添加复合类型的模式前缀\n")
			.append("                if (is_comb = 1 and obj_sid != comb_schid_1 and para_type != 'PROC' and para_type != 'FUNC') then\n")
			.append("                        select\n")
			.append("                                name\n")
			.append("                        into\n")
			.append("                                sch_name\n")
			.append("                        from\n")
			.append("                                sys.sysobjects\n")
			.append("                        where\n")
			.append("                                id = comb_schid_1\n")
			.append("                            and type$='SCH';\n")
			.append("                        \n")
			.append("                        full_para_type = sch_name || '.' || para_type;\n")
			.append("                else\n")
			.append("                        full_para_type = para_type;\n")
			.append("                end if;\n")
			.append("                insert_one_row(tab_arr, full_para_name, full_para_type, para_io, para_default, para_nullable, para_rt_type);\n")
			.append("                if (is_comb = 1) then\n")
			.append("                        --还原参数\n")
			.append("                        comb_name = org_name;\n")
			.append("                        comb_type = org_type;\n")
			.append("                        comb_local = org_local;\n")
			.append("                        comb_schid = org_schid;\n")
			.append("                        comb_no = org_no;\n")
			.append("                        comb_name_1 = '';\n")
			.append("                end if;\n")
			.append("                i = i + 1;\n")
			.append("        end loop;\n")
			.append("end;\n")
			.append("--判断对象是否存在\n")
			.append("function obj_is_exists\n")
			.append("        (\n")
			.append("                sch_name       varchar,\n")
			.append("                obj_name       varchar,\n")
			.append("                typestr    in out varchar,\n")
			.append("                subtypestr in out varchar,\n")
			.append("                sch_id     in out int,\n")
			.append("                sch_flag          int)\n")
			.append("        return int\n")
			.append("as\n")
			.append("        v_cnt   int;\n")
			.append("        v_tmp   int;\n")
			.append("        v_schid int;\n")
			.append("begin\n")
			.append("        select\n")
			.append("                count(*)\n")
			.append("        into\n")
			.append("                v_cnt\n")
			.append("        from\n")
			.append("                sysobjects\n")
			.append("        where\n")
			.append("                name = sch_name\n")
			.append("            and type$ = 'SCH';\n")
			.append("        if (v_cnt = 0) then\n")
			.append("                return 0;\n")
			.append("        end if;\n")
			.append("        select\n")
			.append("                id\n")
			.append("        into\n")
			.append("                v_schid\n")
			.append("        from\n")
			.append("                sysobjects\n")
			.append("        where\n")
			.append("                name = sch_name\n")
			.append("            and type$ = 'SCH';\n")
			.append("        select\n")
			.append("                count(*)\n")
			.append("        into\n")
			.append("                v_cnt\n")
			.append("        from\n")
			.append("                sysobjects\n")
			.append("        where\n")
			.append("                name = obj_name\n")
			.append("            and schid = v_schid\n")
			.append("            and type$ = 'SCHOBJ';\n")
			.append("        if (v_cnt = 0) then\n")
			.append("                --查找同义词(优先查询本地同义词, 如果未指定模式, 再查找全局同义词)\n")
			.append("                select\n")
			.append("                        count(*)\n")
			.append("                into\n")
			.append("                        v_tmp\n")
			.append("                from\n")
			.append("                        sysobjects\n")
			.append("                where\n")
			.append("                        name = obj_name\n")
			.append("                    and type$ = 'SCHOBJ'\n")
			.append("                    and subtype$ = 'SYNOM'\n")
			.append("                    and schid=v_schid;\n")
			.append("                if (v_tmp = 1) then\n")
			.append("                        select\n")
			.append("                                a.schid,\n")
			.append("                                a.type$,\n")
			.append("                                a.subtype$\n")
			.append("                        into\n")
			.append("                                sch_id ,\n")
			.append("                                typestr,\n")
			.append("                                subtypestr\n")
			.append("                        from\n")
			.append("                                sysobjects a\n")
			.append("                        where\n")
			.append("                                a.schid=v_schid\n")
			.append("                            and a.name=obj_name\n")
			.append("                            and type$ = 'SCHOBJ';\n")
			.append("                        \n")
			.append("                        v_cnt = 1;\n")
			.append("                elseif (v_tmp = 0 and sch_flag = 0) then\n")
			.append("                        select\n")
			.append("                                count(*)\n")
			.append("                        into\n")
			.append("                                v_tmp\n")
			.append("                        from\n")
			.append("                                sysobjects\n")
			.append("                        where\n")
			.append("                                name = obj_name\n")
			.append("                            and type$ = 'DSYNOM'\n")
			.append("                            and schid=0;\n")
			.append("                        if (v_tmp = 1) then\n")
			.append("                                select type$ into typestr from sysobjects where name=obj_name and schid=0;\n")
			.append("                                if (typestr = 'DSYNOM') then\n")
			.append("                                        v_cnt = 1;\n")
			.append("                                end if;\n")
			.append("                        end if;\n")
			.append("                end if;\n")
			.append("        else\n")
			.append("                select\n")
			.append("                        a.schid,\n")
			.append("                        a.type$,\n")
			.append("                        a.subtype$\n")
			.append("                into\n")
			.append("                        sch_id ,\n")
			.append("                        typestr,\n")
			.append("                        subtypestr\n")
			.append("                from\n")
			.append("                        sysobjects a\n")
			.append("                where\n")
			.append("                        a.schid=v_schid\n")
			.append("                    and a.name=obj_name\n")
			.append("                    and type$ = 'SCHOBJ';\n")
			.append("        end if;\n")
			.append("        if (v_cnt = 0) then\n")
			.append("                return 0;\n")
			.append("        end if;\n")
			.append("        return v_cnt;\n")
			.append("end;\n")
			.append("--判断用户是否有权限\n")
			.append("function user_has_priv\n")
			.append("        (\n")
			.append("                user_name  varchar,\n")
			.append("                sch_name   varchar,\n")
			.append("                obj_name   varchar,\n")
			.append("                typestr    varchar,\n")
			.append("                subtypestr varchar)\n")
			.append("        return int\n")
			.append("as\n")
			.append("        has_priv int;\n")
			.append("        user_id  int;\n")
			.append("        obj_id   int;\n")
			.append("begin\n")
			.append("        if (typestr = 'DSYNOM' or subtypestr = 'SYNOM' or subtypestr = 'TYPE') then\n")
			.append("                has_priv = 1;\n")
			.append("        else\n")
			.append("                select\n")
			.append("                        a.id\n")
			.append("                into\n")
			.append("                        obj_id\n")
			.append("                from\n")
			.append("                        sysobjects a,\n")
			.append("                        sysobjects b\n")
			.append("                where\n")
			.append("                        a.schid=b.id\n")
			.append("                    and b.name=sch_name\n")
			.append("                    and b.type$='SCH'\n")
			.append("                    and a.name=obj_name;\n")
			.append("                select\n")
			.append("                        id\n")
			.append("                into\n")
			.append("                        user_id\n")
			.append("                from\n")
			.append("                        sysobjects\n")
			.append("                where\n")
			.append("                        name=user_name\n")
			.append("                    and subtype$='USER';\n")
			.append("                \n")
			.append("                has_priv = SF_CHECK_PRIV(user_id, obj_id);\n")
			.append("        end if;\n")
			.append("        if (has_priv = 0) then\n")
			.append("                return 0;\n")
			.append("        end if;\n")
			.append("        return has_priv;\n")
			.append("end;\n")
			.append("--处理同义词情况\n")
			.append("procedure get_real_obj\n")
			.append("        (\n")
			.append("                user_name       varchar,\n")
			.append("                sch_name   in out varchar,\n")
			.append("                obj_name   in out varchar,\n")
			.append("                typestr    in out varchar,\n")
			.append("                subtypestr in out varchar,\n")
			.append("                sch_id     in out int)\n")
			.append("as\n")
			.append("        v_info6 varbinary(2048);\n")
			.append("begin\n")
			.append("        loop\n")
			.append("                if (typestr = 'DSYNOM') then\n")
			.append("                        select\n")
			.append("                                info6\n")
			.append("                        into\n")
			.append("                                v_info6\n")
			.append("                        from\n")
			.append("                                sysobjects\n")
			.append("                        where\n")
			.append("                                name=obj_name\n")
			.append("                            and schid=0\n")
			.append("                            and type$='DSYNOM';\n")
			.append("                elseif (subtypestr = 'SYNOM') then\n")
			.append("                        select\n")
			.append("                                b.id      ,\n")
			.append("                                a.type$   ,\n")
			.append("                                a.subtype$,\n")
			.append("                                a.info6\n")
			.append("                        into\n")
			.append("                                sch_id    ,\n")
			.append("                                typestr   ,\n")
			.append("                                subtypestr,\n")
			.append("                                v_info6\n")
			.append("                        from\n")
			.append("                                sysobjects a,\n")
			.append("                                sysobjects b\n")
			.append("                        where\n")
			.append("                                a.name=obj_name\n")
			.append("                            and b.name=sch_name\n")
			.append("                            and b.type$='SCH'\n")
			.append("                            and a.schid=b.id\n")
			.append("                            and a.type$='SCHOBJ'\n")
			.append("                            and a.subtype$='SYNOM';\n")
			.append("                else\n")
			.append("                        exit;\n")
			.append("                end if;\n")
			.append("                sch_name = SF_SYNON_INFO6_GET_OBJ_NAME(v_info6, 1);\n")
			.append("                obj_name = SF_SYNON_INFO6_GET_OBJ_NAME(v_info6, 2);\n")
			.append("                obj_is_exists(sch_name, obj_name, typestr, subtypestr, sch_id, 0);\n")
			.append("                user_has_priv(user_name, sch_name, obj_name, typestr, subtypestr);\n")
			.append("        end loop;\n")
			.append("end;\n")
			.append("--显示参数信息\n")
			.append("procedure show_para_info\n")
			.append("        (\n")
			.append("                v_usr          varchar,\n")
			.append("                v_cur_sch_name varchar,\n")
			.append("                v_name in out  varchar,\n")
			.append("                v_sch  in out  varchar,\n")
			.append("                sch_flag       int)\n")
			.append("as\n")
			.append("        last_row       int;\n")
			.append("        n_para         int;\n")
			.append("        schid          int;\n")
			.append("        cur_sch_id     int;\n")
			.append("        nth_para       int;\n")
			.append("        para_name      varchar;\n")
			.append("        sch_name       varchar;\n")
			.append("        para_type      varchar;\n")
			.append("        full_para_type varchar;\n")
			.append("        para_io        varchar;\n")
			.append("        para_default   varchar;\n")
			.append("        para_nullable  varchar;\n")
			.append("        para_rt_type   varchar;\n")
			.append("        comb_name      varchar;\n")
			.append("        comb_type      varchar;\n")
			.append("        comb_local     int;\n")
			.append("        comb_n_item    int;\n")
			.append("        comb_schid     int;\n")
			.append("        comb_no        int;\n")
			.append("        is_comb        int;\n")
			.append("        is_exists      int;\n")
			.append("        has_priv       int;\n")
			.append("        obj_id         int;\n")
			.append("        user_id        int;\n")
			.append("        typestr        varchar(32);\n")
			.append("        subtypestr     varchar(32);\n")
			.append("        tab_arr tab_info := tab_info();\n")
			.append("begin\n")
			.append("        --判断对象是否存在\n")
			.append("        is_exists = obj_is_exists(v_sch, v_name, typestr, subtypestr, schid, sch_flag);\n")
			.append("        if (is_exists == 0) then\n")
			.append("            return;\n")
			.append("        end if;\n")
			.append("        --判断用户是否具有查询权限\n")
			.append("        has_priv = user_has_priv(v_usr, v_sch, v_name, typestr, subtypestr);\n")
			.append("        if (has_priv == 0) then\n")
			.append("            return;\n")
			.append("        end if;\n")
			.append("        --处理同义词的情况\n")
			.append("        get_real_obj(v_usr, v_sch, v_name, typestr, subtypestr, schid);\n")
			.append("        --获取参数个数\n")
			.append("        begin\n")
			.append("                n_para = SF_GET_PARA_CNT(v_name, schid, subtypestr);\n")
			.append("        exception\n")
			.append("        when others then\n")
			.append("                if (SQLCODE = -4588) then\n")
			.append("                        return;\n")
			.append("                else\n")
			.append("                        RAISE;\n")
			.append("                end if;\n")
			.append("        end;\n")
			.append("        --获取当前模式ID\n")
			.append("        select\n")
			.append("                id\n")
			.append("        into\n")
			.append("                cur_sch_id\n")
			.append("        from\n")
			.append("                sys.sysobjects\n")
			.append("        where\n")
			.append("                name = v_cur_sch_name\n")
			.append("            and type$='SCH';\n")
			.append("        --获取参数信息\n")
			.append("        if (subtypestr = 'PROC') then\n")
			.append("                nth_para = -1;\n")
			.append("        else\n")
			.append("                nth_para = 0;\n")
			.append("        end if;\n")
			.append("        if (n_para > 0 or subtypestr = 'PROC') then\n")
			.append("                loop\n")
			.append("                        para_init(para_name, para_type, para_io, para_default, para_nullable, para_rt_type);\n")
			.append("                        is_comb = SF_GET_PARA_INFO(v_name, schid, subtypestr, nth_para, para_name, para_type, para_io, para_default, para_nullable, para_rt_type, comb_name, comb_type, comb_local, comb_n_item, comb_schid, comb_no);\n")
			.append("                        --跨模式的复合类型变量名添加模式前缀\n")
			.append("                        if (is_comb = 1 and cur_sch_id != comb_schid and para_type != 'FUNC' and para_type != 'PROC') then\n")
			.append("                                select\n")
			.append("                                        name\n")
			.append("                                into\n")
			.append("                                        sch_name\n")
			.append("                                from\n")
			.append("                                        sys.sysobjects\n")
			.append("                                where\n")
			.append("                                        id = comb_schid\n")
			.append("                                    and type$='SCH';\n")
			.append("                                \n")
			.append("                                full_para_type = sch_name || '.' || para_type;\n")
			.append("                        else\n")
			.append("                                full_para_type = para_type;\n")
			.append("                        end if;\n")
			.append("                        insert_one_row(tab_arr, para_name, full_para_type, para_io, para_default, para_nullable, para_rt_type);\n")
			.append("                        if (is_comb) then\n")
			.append("                                if (comb_local = 0) then\n")
			.append("                                        show_level_info(comb_name, cur_sch_id, comb_schid, comb_type, nth_para, comb_name, comb_type, comb_local, comb_n_item, comb_schid, comb_no, tab_arr);\n")
			.append("                                else\n")
			.append("                                        show_level_info(v_name, cur_sch_id, schid, subtypestr, nth_para, comb_name, comb_type, comb_local, comb_n_item, comb_schid, comb_no, tab_arr);\n")
			.append("                                end if;\n")
			.append("                                comb_name = '';\n")
			.append("                        end if;\n")
			.append("                        if (subtypestr = 'PROC') then\n")
			.append("                                exit;\n")
			.append("                        end if;\n")
			.append("                        nth_para = nth_para + 1;\n")
			.append("                        if (nth_para = n_para) then\n")
			.append("                                exit;\n")
			.append("                        end if;\n")
			.append("                end loop;\n")
			.append("                if (subtypestr = 'UTAB' or subtypestr = 'STAB' or subtypestr = 'VIEW' or subtypestr = 'TYPE') then\n")
			.append("                        select name, type$, nullable from table(tab_arr);\n")
			.append("                else\n")
			.append("                        select name, type$, io, def, rt_type from table(tab_arr);\n")
			.append("                        \n")
			.append("                        tab_arr.delete;\n")
			.append("                end if;\n")
			.append("        end if;\n")
			.append("end;\n").append("begin\n")
			.append("        show_para_info('")
			.append(SQLUtil.processSingleQuoteOfName(session.getUserName())).append("', '")
			.append(SQLUtil.processSingleQuoteOfName(session.getSchema())).append("', '")
			.append(SQLUtil.processSingleQuoteOfName(pkgName)).append("', '")
			.append(SQLUtil.processSingleQuoteOfName(schema)).append("', 0);\n").append("end;").toString();
		// Reads the result set produced by the block's final select, where column 1 is the member
		// name and column 2 its type$.
		ResultSetProcessor<List<String[]>> rsp = new ResultSetProcessor<List<String[]>>() {
			@Override
			public List<String[]> process(ResultSet rs) throws SQLException {
				// Only PROCEDURE selects "PROC"; every other DBObjectType, including a null type,
				// filters on "FUNC".
				String typeName = type == DBObjectType.PROCEDURE ? "PROC" : "FUNC";
				List<String[]> list = new ArrayList<>();
				// A null result set yields the same empty list as a result set with no rows.
				if(rs != null){
					while(rs.next() ){
						if(StringUtil.equals(typeName, rs.getString(2))){
							// The quote-stripped package name is paired with each matching member
							// name.
							list.add(new String[]{pkgName, rs.getString(1)});
						}
					}
					return list;
				}else{
					return list;
				}				
			}
		};
		// Called without bind parameters because the user, schema and package names are all
		// literal in the block text.
		return super.select(sql, rsp);

	}	

}
