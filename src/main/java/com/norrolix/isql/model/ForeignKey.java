/*
 * Holds one foreign-key constraint as read from database metadata: the constraint name, the child
 * table and its columns, the referenced parent table and its columns, and the update and delete
 * rules. The rules are int codes of the DatabaseMetaData.importedKey* constants. isUpdateRef and
 * isDeleteRef both use the shared isRef test to tell whether a rule is one of the three that has
 * to be written out.
 */
package com.norrolix.isql.model;

import java.sql.DatabaseMetaData;
import java.util.List;

/**
 * 外键约束。更新、删除规则取DatabaseMetaData.importedKey*的值
 */
public class ForeignKey {

	private String name; // 约束名
	/**
	 * The field default 0 equals DatabaseMetaData.importedKeyCascade, so a constraint whose rule
	 * was never set reports isUpdateRef as true; the same holds for deleteAction.
	 */
	private int updateAction; // 更新规则
	private int deleteAction; // 删除规则
	private String refTableSchName; // 约束所在（子）表的模式名
	private String refTableName; // 约束所在（子）表名
	private String pTableSchName; // 被引用（父）表的模式名
	private String pTableName; // 被引用（父）表名
	private List<String> refColumns; // 子表列
	private List<String> primaryColumns; // 父表列

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getUpdateAction() {
		return updateAction;
	}

	public void setUpdateAction(int updateAction) {
		this.updateAction = updateAction;
	}

	public int getDeleteAction() {
		return deleteAction;
	}

	public void setDeleteAction(int deleteAction) {
		this.deleteAction = deleteAction;
	}

	/**
	 * 更新规则是否要写出：级联、置空或置缺省值
	 */
	public boolean isUpdateRef() {
		return isRef(updateAction);
	}

	/**
	 * 删除规则是否要写出：级联、置空或置缺省值
	 */
	public boolean isDeleteRef() {
		return isRef(deleteAction);
	}

	private static boolean isRef(int action) {
		// True only for cascade, set-null and set-default; importedKeyNoAction,
		// importedKeyRestrict and any other value give false, so those rules are not written out.
		return action == DatabaseMetaData.importedKeyCascade || action == DatabaseMetaData.importedKeySetNull
				|| action == DatabaseMetaData.importedKeySetDefault;
	}

	public String getRefTableSchName() {
		return refTableSchName;
	}

	public void setRefTableSchName(String refTableSchName) {
		this.refTableSchName = refTableSchName;
	}

	public String getRefTableName() {
		return refTableName;
	}

	public void setRefTableName(String refTableName) {
		this.refTableName = refTableName;
	}

	public String getpTableSchName() {
		return pTableSchName;
	}

	public void setpTableSchName(String pTableSchName) {
		this.pTableSchName = pTableSchName;
	}

	public String getpTableName() {
		return pTableName;
	}

	public void setpTableName(String pTableName) {
		this.pTableName = pTableName;
	}

	public List<String> getRefColumns() {
		return refColumns;
	}

	public void setRefColumns(List<String> refColumns) {
		this.refColumns = refColumns;
	}

	public List<String> getPrimaryColumns() {
		return primaryColumns;
	}

	public void setPrimaryColumns(List<String> primaryColumns) {
		this.primaryColumns = primaryColumns;
	}
}
