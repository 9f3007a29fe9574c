package com.norrolix.isql.dao;

import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import java.util.List;

import plsql.DBObjectType;

/**
 * 代码补全的数据访问，名称列表的元素为{模式名, 对象名}
 */
public interface ISqlAssistantDao {

	/**
	 * 获取目标对象为给定类型的同义词
	 */
	List<String[]> getSynonymNames(DBObjectType type);

	/**
	 * 获取全库给定类型的对象名
	 */
	List<String[]> getDBObjectNames(DBObjectType type);

	/**
	 * 获取模式中给定类型的对象名
	 */
	List<String[]> getSchemaObjectNames(String schema, DBObjectType type);

	/**
	 * 获取目标对象在给定模式、为给定类型的同义词
	 */
	List<String[]> getSynonymNames(String schema, DBObjectType type);

	/**
	 * 获取表的列：{列名, 表名, 类型文本}
	 */
	List<String[]> getColumnNames(String schema, String tableName);

	/**
	 * 获取子查询结果的列
	 */
	List<String[]> getColumnNamesFromSubquery(String subquery);

	/**
	 * 获取模式中的全部对象
	 */
	List<ProposalInfo> getAllSchemaObjects(String schemaName);

	/**
	 * 获取包中的过程或函数：{包名, 成员名}
	 */
	List<String[]> getPackageObjects(DBObjectType type, String schema, String pkg);
}
