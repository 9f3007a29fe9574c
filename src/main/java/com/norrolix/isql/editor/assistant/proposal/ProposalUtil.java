package com.norrolix.isql.editor.assistant.proposal;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.isql.dao.ISqlAssistantDao;
import com.norrolix.isql.editor.assistant.SqlEditorSub;

import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;

/**
 * Builds proposals, from names or from the catalog of the editor's database session. Without a connected
 * session the catalog lookups give no proposals.
 */
public class ProposalUtil {

	/**
	 * 系统函数
	 */
	private static final String[] SYSTEM_FUNCTIONS = { "ABS", "AVG", "CAST", "CEILING", "CHAR_LENGTH", "COALESCE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"CONCAT", "COUNT", "CURDATE", "CURTIME", "DATEADD", "DATEDIFF", "DECODE", "EXTRACT", "FLOOR", "IFNULL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"INSTR", "LCASE", "LEFT", "LENGTH", "LOWER", "LPAD", "LTRIM", "MAX", "MIN", "MOD", "NOW", "NULLIF", "NVL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
			"POWER", "REPLACE", "RIGHT", "ROUND", "RPAD", "RTRIM", "SIGN", "SQRT", "SUBSTR", "SUM", "SYSDATE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			"TO_CHAR", "TO_DATE", "TO_NUMBER", "TRIM", "TRUNC", "UCASE", "UPPER" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$

	public static ProposalInfo getProposalInfo(String name, String parentName, DBObjectType type) {
		ProposalInfo proposalInfo = new ProposalInfo(name, type);
		proposalInfo.setParentName(parentName);
		return proposalInfo;
	}

	public static List<ProposalInfo> getProposalInfoList(List<String> names, String parentName, DBObjectType type) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>(names.size());
		for (String name : names) {
			list.add(getProposalInfo(name, parentName, type));
		}
		return list;
	}

	/**
	 * 合并List去重; a null part adds nothing
	 */
	protected List<ProposalInfo> appendList(List<ProposalInfo> allList, List<ProposalInfo> partList) {
		if (partList != null) {
			for (ProposalInfo proposalInfo : partList) {
				if (!allList.contains(proposalInfo)) {
					allList.add(proposalInfo);
				}
			}
		}
		return allList;
	}

	/**
	 * 获取模式中的所有对象
	 * 
	 * @param schema null for the session's current schema
	 */
	protected List<ProposalInfo> findAllObjects(SqlEditorSub sqlEditor, String schema) {
		Session session = getSession(sqlEditor);
		if (session == null) {
			return new ArrayList<ProposalInfo>();
		}
		return getDao().getAllSchemaObjects(schema != null ? schema : session.getSchema());
	}

	/**
	 * 获取一类对象的名称
	 * 
	 * @param schema null for every schema
	 */
	protected List<ProposalInfo> findDBObjects(SqlEditorSub sqlEditor, DBObjectType type, String schema) {
		if (getSession(sqlEditor) == null) {
			return new ArrayList<ProposalInfo>();
		}
		List<String[]> names = schema == null ? getDao().getDBObjectNames(type)
				: getDao().getSchemaObjectNames(schema, type);
		List<ProposalInfo> list = new ArrayList<ProposalInfo>(names.size());
		for (String[] name : names) {
			list.add(getProposalInfo(name[1], name[0], type));
		}
		return list;
	}

	/**
	 * 获取表或视图的列
	 * 
	 * @param alias the parent of the proposals when not empty, else the table
	 */
	protected List<ProposalInfo> findColumns(SqlEditorSub sqlEditor, String schema, String tableName, String alias) {
		if (getSession(sqlEditor) == null) {
			return new ArrayList<ProposalInfo>();
		}
		return getColumnProposals(getDao().getColumnNames(schema, tableName),
				alias != null && alias.length() > 0 ? alias : tableName);
	}

	/**
	 * 获取子查询的列
	 */
	protected List<ProposalInfo> findColumnsFromSubQuery(SqlEditorSub sqlEditor, String subQuery, String alias) {
		if (getSession(sqlEditor) == null) {
			return new ArrayList<ProposalInfo>();
		}
		return getColumnProposals(getDao().getColumnNamesFromSubquery(subQuery),
				alias != null && alias.length() > 0 ? alias : null);
	}

	/**
	 * 获取系统函数
	 */
	protected List<ProposalInfo> findSystemFunctions() {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>(SYSTEM_FUNCTIONS.length);
		for (String name : SYSTEM_FUNCTIONS) {
			list.add(new ProposalInfo(name, DBObjectType.SYSTEM_FUNCTION));
		}
		return list;
	}

	/**
	 * 获取包中的过程或函数
	 * 
	 * @param schema null for the session's current schema
	 */
	protected List<ProposalInfo> findPackageObjects(SqlEditorSub sqlEditor, DBObjectType type, String schema,
			String packageName) {
		Session session = getSession(sqlEditor);
		if (session == null) {
			return new ArrayList<ProposalInfo>();
		}
		List<ProposalInfo> list = new ArrayList<ProposalInfo>();
		for (String[] name : getDao().getPackageObjects(type, schema != null ? schema : session.getSchema(),
				packageName)) {
			list.add(getProposalInfo(name[1], name[0], type));
		}
		return list;
	}

	private static List<ProposalInfo> getColumnProposals(List<String[]> columns, String parentName) {
		List<ProposalInfo> list = new ArrayList<ProposalInfo>(columns.size());
		for (String[] column : columns) {
			list.add(getProposalInfo(column[0], parentName, DBObjectType.COLUMN));
		}
		return list;
	}

	/**
	 * Makes the editor's session the current one, which the DAO works on.
	 * 
	 * @return that session, or the current one when there is no editor; null when it is not connected
	 */
	private static Session getSession(SqlEditorSub sqlEditor) {
		if (sqlEditor != null) {
			SessionContext.setCurrentSession(sqlEditor.getSession());
		}
		Session session = SessionContext.currentSession();
		return session != null && session.isConnect() ? session : null;
	}

	private static ISqlAssistantDao getDao() {
		return DaoFactory.getDao(ISqlAssistantDao.class);
	}
}
