/*
 * Base class for SQL editor completion states: each subclass implements getSqlAssistant to turn
 * the parser stack at the cursor into a list of ProposalInfo suggestions, and this class supplies
 * the shared lookups and stack helpers. Object-type keyword codes or type names are mapped to
 * DBObjectType values and passed to the inherited ProposalUtil find methods, which do the actual
 * lookup. Table references from FROM lists, joins and insert or update targets are wrapped as
 * NparTvObj and expanded into column, alias and table proposals, optionally narrowed to the
 * qualifier typed before a dot. The stack helpers first copy a YYStack into a RealYYStack whose
 * arrays run opposite to yystack indexes, and the later helpers take indexes into those arrays, so
 * getRealYYStack must run before them.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.assistant.RealYYStack;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.bison.BisonRule;
import com.norrolix.isql.editor.assistant.bison.BisonState;
import com.norrolix.isql.editor.assistant.bison.BisonUtil;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.proposal.ProposalUtil;
import com.norrolix.isql.editor.assistant.state.model.NparTvObj;
import com.norrolix.isql.editor.assistant.state.model.ReqDataInfo;
import com.norrolix.isql.editor.assistant.state.model.UpdateOrInsertTvObj;

import dm.OMG;
import dm.dm_lst_node_t;
import dm.dm_lst_t;
import dm.npar.npar_alias_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_joined_table_t;
import dm.npar.npar_normal_tv_t;
import dm.npar.npar_query_exp_t;
import dm.npar.npar_select_stmt_t;
import dm.parse.YYStack;
import dm.parse.assistant.triable_select_item_t;

import java.util.ArrayList;
import java.util.List;

import plsql.DBObjectType;
import plsql.ParseUtil;

/**
 * Subclasses hold no state here; every helper works only on its arguments and the inherited
 * ProposalUtil lookups.
 */
public abstract class BaseState extends ProposalUtil {
	
	public static final String TRIABLE_VALUE = "QWEASDZXC";
	
	
	/**
	 * Each concrete state builds its proposals from the editor and the parser stack at the cursor.
	 */
	public abstract List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack);
	
	public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack yystack, String[] parentArr) {
		// The default gives null rather than an empty list, so callers must check for null when a
		// state does not override this.
		return null;
	}
	
	public List<ProposalInfo> getSqlAssistant(
			SqlEditorSub sqlEditor, YYStack yystack, String fullSql, String startPartSql, String endPartSql) {
		// The default ignores the full SQL text and the parts before and after the cursor and
		// falls back to the stack-only variant; states that need the surrounding text override
		// this one.
		return getSqlAssistant(sqlEditor, yystack);
	}
	
	
	// 获取所有的对象
	public List<ProposalInfo> getAllObjects(
			SqlEditorSub sqlEditor, String schema) {
		return findAllObjects(sqlEditor, schema);
	}
	
	// 获取所有的对象
	public List<ProposalInfo> getAllObjects(SqlEditorSub sqlEditor) {
		return findAllObjects(sqlEditor, null);
	}
	
	
	// 获取所有的对象
	public List<ProposalInfo> getDBObjects(
			SqlEditorSub sqlEditor, DBObjectType proposalType) {
		return findDBObjects(sqlEditor, proposalType, null);
	}
	
	// 获取所有的对象
	public List<ProposalInfo> getDBObjects(
			SqlEditorSub sqlEditor, DBObjectType proposalType, String schema) {
		return findDBObjects(sqlEditor, proposalType, schema);
	}
	
	// 获取数据库对象, 例如schema, table, index
	public List<ProposalInfo> getDBObjects(SqlEditorSub sqlEditor, int lexerKWtype) {
		// Starts as an empty list so the synonym and link cases can add two lookups into it; the
		// other cases replace it outright.
		List<ProposalInfo> proposalList = new ArrayList<ProposalInfo>();
		switch(lexerKWtype) {
			// Server-level objects such as users, roles, tablespaces, schemas and directories are
			// looked up with no schema.
			case 563: // user
				proposalList = getDBObjects(sqlEditor, DBObjectType.USER);
				break;
			case 528: // role
				proposalList = getDBObjects(sqlEditor, DBObjectType.ROLE);
				break;
			case 546: // 表空间, 和user同级
				proposalList = getDBObjects(sqlEditor, DBObjectType.TABLESPACE);
				break;
			case 535: // schema
				proposalList = getDBObjects(sqlEditor, DBObjectType.SCHEMA);
				break;
			case 771: // 既包含system的, 也包含自己定义的
				// Public synonyms come first, then schema synonyms; links below follow the same
				// order.
				proposalList.addAll(getDBObjects(sqlEditor, DBObjectType.PUBLIC_SYNONYM));
				proposalList.addAll(getDBObjects(sqlEditor, DBObjectType.SCH_SYNONYM));
				break;
			case 650: // 数据库link, 包含public相关的和private相关的
				proposalList.addAll(getDBObjects(sqlEditor, DBObjectType.PUBLIC_DBLINK));
				proposalList.addAll(getDBObjects(sqlEditor, DBObjectType.SCH_DBLINK));
				break;
			case 910: // 目录
				proposalList = getDBObjects(sqlEditor, DBObjectType.DIRECTORY);
				break;
			default:
				// Any other code is treated as a schema-level object type with no schema given; a
				// code unknown there too yields an empty list.
				proposalList = getSchemaObjects(sqlEditor, null, lexerKWtype);
		}
		
		return proposalList;
	}
	
	
	// 获取数据库对象, 例如schema, table, index
	public List<ProposalInfo> getDBObjects(SqlEditorSub sqlEditor, String dbObjTypeName) {
		// Known single-word and listed multi-word names go through the keyword-code switch; for
		// example "view" becomes 567 and ends up as a VIEW lookup through the default branch.
		int lexerKWtype = changeToLexerKWtype(dbObjTypeName);
		if(lexerKWtype != -1) {
			return getDBObjects(sqlEditor, lexerKWtype);
		}
		else {
			// 处理一些特殊的
			if(StringUtil.equalsIgnoreCase("huge tablespace", dbObjTypeName)) {
				return getDBObjects(sqlEditor, DBObjectType.HUGE_TABLESPACE);
			}
			else if(StringUtil.equalsIgnoreCase("public synonym", dbObjTypeName)) {
				return getDBObjects(sqlEditor, DBObjectType.PUBLIC_SYNONYM);
			}
			else if(StringUtil.equalsIgnoreCase("public link", dbObjTypeName)) {
				return getDBObjects(sqlEditor, DBObjectType.PUBLIC_DBLINK);
			}
		    else if(StringUtil.equalsIgnoreCase("context index", dbObjTypeName)) {
				return getDBObjects(sqlEditor, DBObjectType.CONTEXT_INDEX);
			}
		}
		return new ArrayList<ProposalInfo>();
	}
	
	public List<ProposalInfo> getSchemaObjects(SqlEditorSub sqlEditor, String schema, int lexerKWtype) {
		// Each keyword code maps to one schema-scoped DBObjectType; body and non-body keywords
		// such as package and package body share one type, so both list the same objects.
		switch(lexerKWtype) {
			case 545:	// table的名称是以schema为前缀的
				return getDBObjects(sqlEditor, DBObjectType.TABLE, schema);
			case 567:	// view
				return getDBObjects(sqlEditor, DBObjectType.VIEW, schema);
			case 401:	// function
				return getDBObjects(sqlEditor, DBObjectType.FUNCTION, schema);
			case 706:	// package
			case 707:	// package body
				return getDBObjects(sqlEditor, DBObjectType.PACKAGE, schema);
			case 624:	// sequence
				return getDBObjects(sqlEditor, DBObjectType.SEQUENCE, schema);
			case 509:	// procedure
				return getDBObjects(sqlEditor, DBObjectType.PROCEDURE, schema);
			case 551:	// trigger
				return getDBObjects(sqlEditor, DBObjectType.TRIGGER, schema);
			case 767:	// type
			case 770:	// type body
				return getDBObjects(sqlEditor, DBObjectType.TYPE, schema);
			case 419:	// index
				return getDBObjects(sqlEditor, DBObjectType.INDEX, schema);
			case 650:	// schema type的link
				return getDBObjects(sqlEditor, DBObjectType.SCH_DBLINK, schema);
			case 771: // schema type的synonym, 包括system的和非system的
				return getDBObjects(sqlEditor, DBObjectType.SCH_SYNONYM, schema);
			case 989:	// class
			case 990:	// class body
				return getDBObjects(sqlEditor, DBObjectType.CLASS, schema);
			case 366:	// domain
				return getDBObjects(sqlEditor, DBObjectType.DOMAIN, schema);
			case 787:	// context
				return getDBObjects(sqlEditor, DBObjectType.CONTEXT, schema);
			case 457:	// materialized view
				return getDBObjects(sqlEditor, DBObjectType.MATERIALIZED_VIEW, schema);
		}
		// Codes not listed here, including the server-level ones, give an empty list rather than
		// null.
		return new ArrayList<ProposalInfo>();
	}
	
	// 获取数据库对象, 例如schema, table, index
	public List<ProposalInfo> getSchemaObjects(SqlEditorSub sqlEditor, String schema, String dbObjTypeName) {
		// A name with a keyword code goes through the code switch with the schema kept; only the
		// two listed multi-word names are handled without a code.
		int lexerKWtype = changeToLexerKWtype(dbObjTypeName);
		if(lexerKWtype != -1) {
			return getSchemaObjects(sqlEditor, schema, lexerKWtype);
		}
		else {
			// 处理一些特殊的
		    if(StringUtil.equalsIgnoreCase("context index", dbObjTypeName)) {
				return getDBObjects(sqlEditor, DBObjectType.CONTEXT_INDEX, schema);
			}
			else if(StringUtil.equalsIgnoreCase("materialized view", dbObjTypeName)) {
				return getDBObjects(sqlEditor, DBObjectType.MATERIALIZED_VIEW, schema);
			}
		}
		return new ArrayList<ProposalInfo>();
	}

	// 这个不需要特殊处理, 直接调用相关的方法
	// 获取列名, table名, view名都可以
	public List<ProposalInfo> getColumns(SqlEditorSub sqlEditor, String schema, String tableName) {
		// An empty alias is passed so the columns are proposed without an alias qualifier.
		return findColumns(sqlEditor, schema, tableName, "");
	}
	
	// 获取列名, table名, view名都可以
	public List<ProposalInfo> getColumns(SqlEditorSub sqlEditor, String schema, String tableName, String alias) {
		return findColumns(sqlEditor, schema, tableName, alias);
	}

	// 从子查询总获取column name
	public List<ProposalInfo> getColumnsFromSubQuery(SqlEditorSub sqlEditor, String subQuery, String subQueryAlias) {
		return findColumnsFromSubQuery(sqlEditor, subQuery, subQueryAlias);
	}
	
	// 获取function
	public List<ProposalInfo> getFunctions(
			SqlEditorSub sqlEditor, String[] parentArr) {
		// The shape of parentArr is the already-typed qualifier before the cursor: one part, two
		// parts, or none.
		List<ProposalInfo> totalList = new ArrayList<ProposalInfo>();
		// With one part the name may be a schema or a package, so packages and functions in that
		// schema and functions inside a package of that name (schema null) are all collected.
		if(parentArr != null && parentArr.length == 1) { // 有schema名称
			appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PACKAGE, parentArr[0]));
			appendList(totalList, getDBObjects(sqlEditor, DBObjectType.FUNCTION, parentArr[0]));
			appendList(totalList, getPackageObjects(sqlEditor, DBObjectType.FUNCTION, null, parentArr[0]));
		}
		else if(parentArr != null && parentArr.length == 2) { // schema名称 + package名称
			// With two parts the first is the schema and the second the package, so only that
			// package's functions are listed.
			appendList(totalList, getPackageObjects(sqlEditor, DBObjectType.FUNCTION, parentArr[0], parentArr[1]));
		}
		else { // 一般情况
		     appendList(totalList, findSystemFunctions());
		     appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PACKAGE));
		     appendList(totalList, getDBObjects(sqlEditor, DBObjectType.FUNCTION));
		}
		return totalList;
	}

	// 获取procedure
	public List<ProposalInfo> getProcedures(SqlEditorSub sqlEditor, String[] parentArr) {
		// Same shape rules as getFunctions, but without system functions in the unqualified case.
		List<ProposalInfo> totalList = new ArrayList<ProposalInfo>();
		if(parentArr != null && parentArr.length == 2) { // 有schema + package 名称
			appendList(totalList, getPackageObjects(sqlEditor, DBObjectType.PROCEDURE, parentArr[0], parentArr[1]));
		}
		else if(parentArr != null && parentArr.length == 1) { // 分为schema 或者 package名称
			// A single name is tried both as a schema (its packages and procedures) and as a
			// package name with no schema.
			appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PACKAGE, parentArr[0]));
			appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PROCEDURE, parentArr[0]));
			appendList(totalList, getPackageObjects(sqlEditor, DBObjectType.PROCEDURE, null, parentArr[0]));
		}
		else { // 普通的情况
			appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PACKAGE));
		    appendList(totalList, getDBObjects(sqlEditor, DBObjectType.PROCEDURE));
		}
		
		return totalList;
	}

	// 根据parent名称和类型, 获取type struct的
	public List<ProposalInfo> getPackageObjects(
			SqlEditorSub sqlEditor, DBObjectType proposalType, String schemaName, String parentName) {
		return findPackageObjects(sqlEditor, proposalType, schemaName, parentName);
	}
	
	// 将对象类型名称转换为词法关键字的类型值, 不识别时返回-1
	private int changeToLexerKWtype(String dbObjTypeName) {
		if(StringUtil.equalsIgnoreCase("user", dbObjTypeName)) {
			return 563;
		}
		if(StringUtil.equalsIgnoreCase("role", dbObjTypeName)) {
			return 528;
		}
		if(StringUtil.equalsIgnoreCase("tablespace", dbObjTypeName)) {
			return 546;
		}
		if(StringUtil.equalsIgnoreCase("schema", dbObjTypeName)) {
			return 535;
		}
		if(StringUtil.equalsIgnoreCase("dictionary", dbObjTypeName)) {
			return 788;
		}
		if(StringUtil.equalsIgnoreCase("link", dbObjTypeName)) {
			return 650;
		}
		if(StringUtil.equalsIgnoreCase("context", dbObjTypeName)) {
			return 787;
		}
		if(StringUtil.equalsIgnoreCase("directory", dbObjTypeName)) {
			return 910;
		}
		if(StringUtil.equalsIgnoreCase("table", dbObjTypeName)) {
			return 545;
		}
		if(StringUtil.equalsIgnoreCase("index", dbObjTypeName)) {
			return 419;
		}
		if(StringUtil.equalsIgnoreCase("view", dbObjTypeName)) {
			return 567;
		}
		if(StringUtil.equalsIgnoreCase("MATERIALIZED VIEW", dbObjTypeName)) {
			return 457;
		}
		if(StringUtil.equalsIgnoreCase("procedure", dbObjTypeName)) {
			return 509;
		}
		if(StringUtil.equalsIgnoreCase("function", dbObjTypeName)) {
			return 401;
		}
		if(StringUtil.equalsIgnoreCase("package", dbObjTypeName)) {
			return 706;
		}
		if(StringUtil.equalsIgnoreCase("package body", dbObjTypeName)) {
			return 707;
		}
		if(StringUtil.equalsIgnoreCase("class", dbObjTypeName)) {
			return 989;
		}
		if(StringUtil.equalsIgnoreCase("class body", dbObjTypeName)) {
			return 990;
		}
		if(StringUtil.equalsIgnoreCase("synonym", dbObjTypeName)) {
			return 771;
		}
		if(StringUtil.equalsIgnoreCase("type", dbObjTypeName)) {
			return 767;
		}
		if(StringUtil.equalsIgnoreCase("type body", dbObjTypeName)) {
			return 770;
		}
		if(StringUtil.equalsIgnoreCase("domain", dbObjTypeName)) {
			return 366;
		}
		if(StringUtil.equalsIgnoreCase("trigger", dbObjTypeName)) {
			return 551;
		}
		if(StringUtil.equalsIgnoreCase("sequence", dbObjTypeName)) {
			return 624;
		}
		return -1;
	}
	
	
	protected List<ProposalInfo> getProposalInfoForTable(String tableName, String tableAliasName, String schemaName) {
		// Builds up to two entries, alias first and then table, both parented to the schema; for
		// example ("EMP", "E", "HR") gives an ALIAS E and a TABLE EMP, each with parent HR.
		List<ProposalInfo> list = new ArrayList<ProposalInfo>(); 
		// An empty alias or table name is skipped, so callers pass "" to get only the other entry.
		if(StringUtil.isNotEmpty(tableAliasName)) {
			ProposalInfo proposalInfo = new ProposalInfo(tableAliasName, DBObjectType.ALIAS);
			proposalInfo.setParentName(schemaName);
			list.add(proposalInfo);
		}
		if(StringUtil.isNotEmpty(tableName)) {
			ProposalInfo proposalInfo = new ProposalInfo(tableName, DBObjectType.TABLE);
			proposalInfo.setName(tableName);
			proposalInfo.setParentName(schemaName);
			list.add(proposalInfo);
		}
		return list;
	}
	
	
	/**
	 * 根据NparTvObj的计算, 获取对应的proposalInfo list集合
	 * @param sqlEditor
	 * @param nparTvObj
	 * @param includeTable 是否包含外层的tablemname和也可以作为别名使用
	 * @return
	 */
	protected List<ProposalInfo> getProposalInfoList(SqlEditorSub sqlEditor, NparTvObj nparTvObj, boolean includeTable) {
		return getProposalInfoList(sqlEditor, nparTvObj, includeTable, "");
	}
	
	
	/**
	 * 根据NparTvObj的计算, 获取对应的proposalInfo list集合
	 * @param sqlEditor
	 * @param nparTvObj
	 * @param includeTable 是否包含外层的tablemname和也可以作为别名使用
	 * @return
	 */
	protected List<ProposalInfo> getProposalInfoList(SqlEditorSub sqlEditor, NparTvObj nparTvObj, boolean includeTable, String filterName) {
		// When filterName is non-empty, only the table whose alias, or whose own name when it has
		// no alias, matches it is expanded; this is how a qualifier typed before a dot narrows the
		// columns.
		List<ProposalInfo> totalList = new ArrayList<ProposalInfo>();
		// A filter starting with a double quote is also compared in quoted form, so a typed
		// "\"emp\"" can match a table named emp through equalsWithDoubleQuote.
		boolean hasDoubleQuote = StringUtil.isNotEmpty(filterName) && filterName.charAt(0) == '"';
		// Type 1 is a single table reference; types 2 and 5 are handled below, and any other type
		// returns an empty list.
		if(nparTvObj.getType() == 1) {  //普通的table
			npar_normal_tv_t normalTv = (npar_normal_tv_t) nparTvObj.getTvObj();
			if(normalTv.alias_name != null) { // 存在别名
				String alias = normalTv.alias_name.toString();
				// With an alias, only the alias is checked against the filter, so typing the table
				// name of an aliased table yields nothing.
				if(StringUtil.isNotEmpty(filterName) && 
						!(
						alias.equalsIgnoreCase(filterName)
						|| equalsWithDoubleQuote(hasDoubleQuote, alias, filterName)
						)) {
					return totalList;
				}
				if(normalTv.full_tv_name != null) { // 普通的table表
					// The qualified name is split into schema and object name, which go to
					// getColumns as index 0 and 1.
					String[] nameArr = ParseUtil.extractFullName(normalTv.full_tv_name.qualified_name);
					appendList(totalList, getColumns(sqlEditor, nameArr[0], nameArr[1], alias));
					if(includeTable) {
						appendList(totalList, getProposalInfoForTable(nameArr[1], alias, nameArr[0]));
					}
				}
				else { // 子查询表
					// 先处理dbobjects;  select verify_id from query_verify where query_result= t1. 这类语句
					appendList(totalList, getColumnsFromSubQuery(sqlEditor, normalTv.derived_table.toString(), alias));
					if(includeTable) {
						appendList(totalList, getProposalInfoForTable("", alias, ""));
					}
				}
			}
			else {// 表格没有别名的情况, 可以通过表名去.来获取字段
				if(normalTv.full_tv_name != null) {
					String[] fullName = ParseUtil.extractFullName(normalTv.full_tv_name.qualified_name);
					if(StringUtil.isNotEmpty(filterName) && 
							!(
							StringUtil.equalsIgnoreCase(fullName[1], filterName)
							|| equalsWithDoubleQuote(hasDoubleQuote, fullName[1], filterName)
							)) {
						return totalList;
					}
					appendList(totalList, getColumns(sqlEditor, fullName[0], fullName[1], ""));
					if(includeTable) {
						appendList(totalList, getProposalInfoForTable(fullName[1], "", fullName[0]));
					}
				}
			}
		}
		else if(nparTvObj.getType() == 2) { // join表
			// The joined-table structure is flattened by walking down the from_tv chain; at each
			// level the right-hand table and normal_tv are collected before descending.
			Object fromTv = nparTvObj.getTvObj();
			List<npar_normal_tv_t> list = new ArrayList<npar_normal_tv_t>();
			while(fromTv instanceof npar_joined_table_t) {
				npar_joined_table_t joinedTable = (npar_joined_table_t) fromTv;
				if(joinedTable.from_tv2 != null) {
					list.add((npar_normal_tv_t) joinedTable.from_tv2.data);
				}
				if(joinedTable.normal_tv != null) {
					list.add(joinedTable.normal_tv);
				}
				
				// A missing from_tv ends the walk with null, so no leaf table is added after the
				// loop.
				fromTv = joinedTable.from_tv != null ? joinedTable.from_tv.data : null; 
			}
			
			// The innermost left operand is a plain table and is added last, so the list runs from
			// the outermost right table inward.
			if(fromTv instanceof npar_normal_tv_t) { //普通的table
				list.add((npar_normal_tv_t) fromTv);
			}

			// Unlike the single-table case, a non-matching table only skips to the next one, so
			// several joined tables can each contribute when no filter is given.
			for(int i = 0; i < list.size(); i++) { 
				npar_normal_tv_t normalTv = list.get(i);
				 if(normalTv.alias_name != null) { // 存在别名
					String name = normalTv.alias_name.toString();
					if(StringUtil.isNotEmpty(filterName) && 
							!(
							name.equalsIgnoreCase(filterName)
							|| equalsWithDoubleQuote(hasDoubleQuote, name, filterName) 
							)) {
						continue;
					}
					
					if(normalTv.full_tv_name != null) { // 普通的table表
						String[] nameArr = ParseUtil.extractFullName(normalTv.full_tv_name.qualified_name);
						appendList(totalList, getColumns(sqlEditor, nameArr[0], nameArr[1], name));
						if(includeTable) {
							appendList(totalList, getProposalInfoForTable(nameArr[1], name, nameArr[0]));
						}
					}
					else { // 子查询表
						// 先处理dbobjects;  select verify_id from query_verify where query_result= t1. 这类语句
						appendList(totalList, getColumnsFromSubQuery(sqlEditor, normalTv.derived_table.toString(), name));
						if(includeTable) {
							appendList(totalList, getProposalInfoForTable("", name, ""));
						}
					}
				}
				else {// 表格没有别名的情况, 可以通过表名去.来获取字段
					// An unaliased join member is compared by the last node of its qualified name,
					// which is the object name; unaliased subqueries are skipped.
					if(normalTv.full_tv_name == null || (StringUtil.isNotEmpty(filterName) && 
								!(
								((dm_lst_node_t)normalTv.full_tv_name.qualified_name.end).data.toString().equalsIgnoreCase(filterName)
								|| equalsWithDoubleQuote(hasDoubleQuote, ((dm_lst_node_t)normalTv.full_tv_name.qualified_name.end).data.toString(), filterName) 
								))) {
						continue;
					}
					
					String[] nameArr = ParseUtil.extractFullName(normalTv.full_tv_name.qualified_name);
					appendList(totalList, getColumns(sqlEditor, nameArr[0], nameArr[1]));
					if(includeTable) {
						appendList(totalList, getProposalInfoForTable(nameArr[1], "", nameArr[0]));
					}
				}
			}
		}
		else if(nparTvObj.getType() == 5) { // insert语句中的表
			// Type 5 carries the insert or update target, whose alias and table name or subquery
			// were captured by getUpdateOrInsertTvObj.
			UpdateOrInsertTvObj insertTvObj = (UpdateOrInsertTvObj) nparTvObj.getTvObj();
			if(insertTvObj.getAliasObj() != null) { // 别名
				String name = insertTvObj.getAliasObj().toString();
				if(StringUtil.isNotEmpty(filterName) && 
						!(
						name.equalsIgnoreCase(filterName) 
						|| equalsWithDoubleQuote(hasDoubleQuote, name, filterName)
						)) {
					return totalList;
				}
				
				if(insertTvObj.getTvNameObj() != null) { // 普通的table
					String[] fullTvNameArr = ParseUtil.extractFullName(insertTvObj.getTvNameObj().qualified_name);
					appendList(totalList, getColumns(sqlEditor, fullTvNameArr[0], fullTvNameArr[1], name));
					if(includeTable) {
						appendList(totalList, getProposalInfoForTable(fullTvNameArr[1], name, fullTvNameArr[0]));
					}
				}
				else {
					// 子查询的别名
					appendList(totalList, getColumnsFromSubQuery(sqlEditor, insertTvObj.getSubQuery().toString(), name));
					if(includeTable) {
						appendList(totalList, getProposalInfoForTable("", name, ""));
					}
				}
			}
			else { // 没有别名的情况, 可以直接去.直接获取相关的
				if(insertTvObj.getTvNameObj() != null) { // 这种情况, 可以直接通过.来获取相关的
					if(StringUtil.isNotEmpty(filterName) && 
							!(
							((dm_lst_node_t)insertTvObj.getTvNameObj().qualified_name.end).data.toString().equalsIgnoreCase(filterName)
							|| equalsWithDoubleQuote(hasDoubleQuote, ((dm_lst_node_t)insertTvObj.getTvNameObj().qualified_name.end).data.toString(), filterName) 
							)) {
						return totalList;
					}
					String[] fullTvNameArr = ParseUtil.extractFullName(insertTvObj.getTvNameObj().qualified_name);
					appendList(totalList, getColumns(sqlEditor, fullTvNameArr[0], fullTvNameArr[1]));
					
					if(includeTable) {
						appendList(totalList, getProposalInfoForTable(fullTvNameArr[1], "", fullTvNameArr[0]));
					}
				}
				else { // 子查询
					// 不能通过子查询去.来获取
					appendList(totalList, getColumnsFromSubQuery(sqlEditor, insertTvObj.getSubQuery().toString(), ""));
				}
			}
		}
		
		return totalList;
	}
	
	
	/**
	 * 从fromClause中获取proposalinfo list
	 * @param sqlEditor
	 * @param fromTvListObj
	 * @return
	 */
	protected List<ProposalInfo> getProposalInfoFromFromClause(SqlEditorSub sqlEditor, dm_lst_t fromTvListObj) {
		// Every FROM item is expanded with table and alias entries included and no filter, in list
		// order.
		List<ProposalInfo> totalList = new ArrayList<ProposalInfo>();
		
		List<NparTvObj> nparTvObjTvList = new ArrayList<NparTvObj>();
		nparTvObjTvList.addAll(getFromTvList(fromTvListObj));
		for(int i = 0; i < nparTvObjTvList.size(); i++) {
			totalList.addAll(getProposalInfoList(sqlEditor, nparTvObjTvList.get(i), true));
		}
		
		return totalList;
	}
	
	/**
	 * 获取当前的BisonRule的State
	 */
	protected int getState(String bisonRuleConstant) {
		// Only the first state of the rule is returned; an empty list throws, so this suits rules
		// known to map to at least one state.
		List<Integer> stateList = BisonUtil.getStateFromFullSymbolStr(bisonRuleConstant);
		return stateList.get(0);
	}
	
	
	/**
	 * 判断state是否属于该BisonRule对应的state
	 */
	public boolean stateEquals(int state, String bisonRuleConstant) {
		List<Integer> stateList = BisonUtil.getStateFromFullSymbolStr(bisonRuleConstant);
		// An unknown rule string yields false instead of throwing.
		if(stateList == null) {
			return false;
		}
		for(Integer ruleState : stateList) {
			if(ruleState.intValue() == state) {
				return true;
			}
		}
		return false;
	}
	

	/**
	 * 判断yystack中是否包含该BisonRule对应的state
	 */
	public boolean stateContains(YYStack yystack, String bisonRuleConstant) {
		// Checks yystack positions 0 to height-1 and stops at the first match.
		for(int i = 0; i < yystack.height; i++) {
			if(stateEquals(yystack.stateAt(i), bisonRuleConstant)) {
				return true;
			}
		}
		return false;
	}
	
	protected RealYYStack getRealYYStack(YYStack yystack) {
		RealYYStack realYYStack = new RealYYStack(); 
		// The copy holds height+1 entries, covering yystack indexes 0 through height.
		realYYStack.setSize(yystack.height + 1);
		int[] stateStack = new int[realYYStack.getSize()];
		for(int i = 0; i < realYYStack.getSize(); i++) {
			// Indexes are reversed: yystack index 0 lands at the last slot; with height 2 the size
			// is 3 and yystack 0, 1, 2 go to slots 2, 1, 0.
			stateStack[realYYStack.getSize() - 1 - i] = yystack.stateAt(i);
		}
		realYYStack.setStateStack(stateStack);
		
		Object[] valueStack = new Object[realYYStack.getSize()];
		for(int i = 0; i < realYYStack.getSize(); i++) {
			// The value array uses the same reversal so states and values at one slot still belong
			// together.
			valueStack[realYYStack.getSize() - 1 - i] = yystack.valueAt(i);
		}
		realYYStack.setValueStack(valueStack);
		
		return realYYStack;
	}
	
	/**
	 * 从index开始往height方向找第一个有值的位置
	 * @param yystack
	 * @param index
	 * @return
	 */
	protected int findNotNullValueIndex(YYStack yystack, int index) {
		Object value = null;
		// The scan includes index height itself; if index already exceeds height, value stays null
		// and -1 is returned.
		while(index <= yystack.height) {
			if((value = yystack.valueAt(index)) != null) {
				break;
			}
			else {
				index++;
			}
		}
		if(value == null) {
			return -1;
		}
		else {
			return index;
		}
	}
	
	/**
	 * 获取fromClause中的对象集合
	 * @param fromTvList
	 */
	protected List<NparTvObj> getFromTvList(dm_lst_t fromTvList) {
		List<NparTvObj> tvList = new ArrayList<NparTvObj>();
		// fromTvList must not be null; its nodes are wrapped in list order, and each NparTvObj
		// works out its own type from the node data.
		dm_lst_node_t dm_lst_node = (dm_lst_node_t) fromTvList.start;
		while(dm_lst_node != null) {
			NparTvObj nparTvObj = new NparTvObj(dm_lst_node.data);
			tvList.add(nparTvObj);
			dm_lst_node = (dm_lst_node_t) dm_lst_node.next;
		}
		return tvList;
	}
	
	/**
	 * 获取join condition中的常规表集合, 最多两个
	 * @param realYYStack
	 * @param index
	 * @return
	 */
	protected List<npar_normal_tv_t> getJoinConditionTvList(RealYYStack realYYStack, int index) {
		List<npar_normal_tv_t> tvList = new ArrayList<npar_normal_tv_t>();
		// Walks the reversed value array downward from index, skipping nulls and plain token
		// strings, so the tables nearest to index come first.
		for(int i = index; i >= 0; i--) {
			Object value = realYYStack.getValueStack()[i];
			if(value == null || value instanceof String) {
				continue;
			}
			
			if(value instanceof dm_lst_node_t) {
				if(((dm_lst_node_t) value).data instanceof npar_normal_tv_t) {
					tvList.add((npar_normal_tv_t) ((dm_lst_node_t) value).data);
					// Stops after two, the left and right sides of one join condition; fewer are
					// returned if the stack runs out.
					if(tvList.size() == 2) { // 只取两个就可以
						return tvList;
					}
				}
			}
			
		}
		return tvList;
	}
	
	/**
	 * 封装UpdateOrInsertTvObj对象
	 * @param realYYStack
	 * @param index
	 * @return
	 */
	protected UpdateOrInsertTvObj getUpdateOrInsertTvObj(RealYYStack realYYStack, int index) {
		UpdateOrInsertTvObj updateOrInsertTvObj = new UpdateOrInsertTvObj(); 
		
		// The caller's index must point at the alias slot, at least 1, with the table name or
		// subquery one slot below; if that slot holds neither type, both stay unset.
		Object value = realYYStack.getValueStack()[index - 1];
		if(value instanceof npar_full_tv_name_t) { // insert语句中的table名称
			updateOrInsertTvObj.setTvNameObj((npar_full_tv_name_t) value);
		}
		else if(value instanceof npar_select_stmt_t) {
			updateOrInsertTvObj.setSubQuery((npar_select_stmt_t) value);
		}
		
		// index位置对应的是alias对象
		if(realYYStack.getValueStack()[index] instanceof npar_alias_t) {
			updateOrInsertTvObj.setAliasObj((npar_alias_t) realYYStack.getValueStack()[index]);
		}
		return updateOrInsertTvObj;
	}
	
	
	/**
	 * 获取特殊情况下, 自定义的类型
	 * @param realYYStack
	 * @return
	 */
	protected ReqDataInfo getReqDataNextNonTerminalSymbol(RealYYStack realYYStack) {
		ReqDataInfo info = null;
		// 从后往前找
		BisonState bisonState; 
		// Scans from the last slot, which holds yystack index 0, toward the first, so the nearest
		// enclosing state with a match wins.
		for(int i = realYYStack.getSize() - 1; i >= 0; i--) {
			int nextNonTerminalSymbolState = realYYStack.getStateStack()[i];
			try {
				// A state missing from the map or a rule missing a map entry throws inside this
				// try, which is printed and the scan moves on to the next slot.
				bisonState = BisonUtil.getBisonStateMap().get(nextNonTerminalSymbolState);
				BisonRule bisonRule;
				for(int j = 0; j < bisonState.getRuleList().size(); j++) {
						bisonRule = bisonState.getRuleList().get(j);
						String fullSymbolStr;
						List<String> allSymbolList;
						int index;
						String nextNonTerminal;
						for(int m = 0; m < bisonRule.getFullSymbolStrList().size(); m++) {
						
							fullSymbolStr = bisonRule.getFullSymbolStrList().get(m);
							allSymbolList = bisonRule.getAllSymbolMap().get(fullSymbolStr);
							
							// The recorded index marks the current position within the rule's
							// symbols, and the symbol after it is what the parser expects next.
							index = bisonRule.getCurSymbolIndexMap().get(fullSymbolStr);
							
							// 当前位置后面还有符号
							if(index < allSymbolList.size() - 1) {
								nextNonTerminal = allSymbolList.get(index + 1);
								
								// 这里识别几种特殊的
								if((nextNonTerminal.equals("search_condition") 
										|| nextNonTerminal.equals("join_condition")
										|| nextNonTerminal.equals("select_clause")
										|| nextNonTerminal.equals("group_null")
										|| nextNonTerminal.equals("order_by")
										|| nextNonTerminal.equals("select_item_list")
										|| nextNonTerminal.equals("insert_tail")
										|| nextNonTerminal.equals("full_column_list")
										|| nextNonTerminal.equals("from_tv_list")
										|| nextNonTerminal.equals("from_tv")
										|| nextNonTerminal.equals("update_stmt_body")
										|| nextNonTerminal.equals("raw_call_proc_stmt")
										|| nextNonTerminal.equals("drop_stmt_body_1")
										|| nextNonTerminal.equals("full_fun_name")
										|| nextNonTerminal.equals("full_index_name")
										|| nextNonTerminal.equals("full_obj_name")
										|| nextNonTerminal.equals("full_proc_name")
										|| nextNonTerminal.equals("full_synonym_name")
										|| nextNonTerminal.equals("full_table_name")
										|| nextNonTerminal.equals("full_trigger_name")
										|| nextNonTerminal.equals("full_tv_name")
										|| nextNonTerminal.equals("full_view_name"))) {
									info = new ReqDataInfo();
									info.setNonTerminalSymbol(nextNonTerminal);
									info.setState(nextNonTerminalSymbolState);
									info.setStateIndex(i);
									return info;
								}
								else if(fullSymbolStr.equals("merge_hint KW_INTO full_tv_name alias_option KW_USING from_tv KW_ON . bool_exp merge_into_sub_clause")) {
									info = new ReqDataInfo();
									info.setNonTerminalSymbol("merge_into_on_bool_exp");
									info.setState(nextNonTerminalSymbolState);
									info.setStateIndex(i);
									return info;
								}
							}
						}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Null when no slot has a matching item.
		return info;
	}
	
	/**
	 * 包装dm_lst_t对象
	 * @param dmLstTList
	 * @param obj
	 */
	protected void addDmLstT(List<Object> dmLstTList, Object obj) {
		// A whole list is added as is; a single node is wrapped in a new one-element list so
		// callers can treat every entry as a dm_lst_t.
		if(obj instanceof dm_lst_t) {
			dmLstTList.add(obj);
		}
		else if(obj instanceof dm_lst_node_t) { // 添加一个list对象
			dm_lst_t lst = new dm_lst_t();
			lst.addFirst(((dm_lst_node_t)obj).data, false);
			dmLstTList.add(lst);
		}
		else {
			// Anything else, including null, is reported on standard error and not added.
			System.err.println(obj + " is error");
		}
	}
	
	
	/**
	 * 获取select_item_list中的from_tv_list对象
	 * @param triableSelectItem
	 * @return
	 */
	protected Object getFromTvListForTriableSelectItem(triable_select_item_t triableSelectItem, List<Object> fromTvListObjList) {
		Object subObj = null;
		// Null is returned when there is no triable item or it has no select item.
		Object parentObj = triableSelectItem != null && triableSelectItem.select_item != null ? triableSelectItem.select_item : null;
		if(parentObj == null) {
			return subObj;
		}
		
		subObj = parentObj;
		// Climbs parent links from the select item to the root; each query expression passed on
		// the way adds its FROM clause, innermost first, to fromTvListObjList.
		while(parentObj != null) {
			subObj = parentObj;
			
			if(subObj instanceof OMG) {
				if(subObj instanceof npar_query_exp_t) {
					npar_query_exp_t queryExp = (npar_query_exp_t) subObj;
					if(queryExp.from_clause_null != null) {
						fromTvListObjList.add(queryExp.from_clause_null);
					}
				}
				
				parentObj = ((OMG) subObj).getParentObj();
			}
			else if(subObj instanceof dm_lst_t) {
				parentObj = ((dm_lst_t) subObj).getParentObj();
			}
			else if(subObj instanceof dm_lst_node_t) {
				parentObj = ((dm_lst_node_t) subObj).getParentObj();
			}
			else {
				// An object that is none of the three parent-linked types ends the climb and is
				// returned as is.
				return subObj;
			}
		}
		
		// Otherwise the last object reached, the one whose parent is null, is returned.
		return subObj;
	}
	
	private boolean equalsWithDoubleQuote(boolean hasDoubleQuote, String name, String filterName) {
		if(hasDoubleQuote) {
			// Wraps the name, as returned by SQLUtil.processDoubleQuoteOfName, in double quotes
			// and compares it case-insensitively with the quoted filter.
			return ("\"" + SQLUtil.processDoubleQuoteOfName(name) + "\"").equalsIgnoreCase(filterName);
		}
		else {
			return false;
		}
	}
	
	
	/**
	 * 判断后面的字符串值, 是否是triable_value, 比如alias, column这种
	 * 是返回false, 不是返回true
	 */
	protected boolean addCommaForTriableValue(String endPartSql) {
		// Returns true only when the text after the cursor starts with a word other than FROM
		// followed by a space; for example "a from t" gives true while "from t" and "x" give
		// false.
		endPartSql = StringUtil.trimToEmpty(endPartSql);
		if(StringUtil.isEmpty(endPartSql)) {
			return false;
		}
		
		// A closing parenthesis or comma right after the cursor already ends the item, so nothing
		// is to be added.
		if(endPartSql.charAt(0) == ')' || endPartSql.charAt(0) == ',') {
			return false;
		}
		// 查找是否有空格, 如果没有, 肯定有alias
		int index = endPartSql.indexOf(' ');
		if(index != -1) {
			String firstWord = StringUtil.trimToEmpty(endPartSql.substring(0, index));
			if(!firstWord.equalsIgnoreCase("from")) { //不是, 则可以添加
				return true;
			}
		}
		return false;
	}
	
}
