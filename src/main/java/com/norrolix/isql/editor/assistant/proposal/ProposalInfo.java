package com.norrolix.isql.editor.assistant.proposal;

import java.util.Objects;

import plsql.DBObjectType;

/**
 * One proposal of the SQL content assist: a name, its kind and the schema, table or alias qualifying it.
 * Equal when name, kind and parent are equal.
 */
public class ProposalInfo {

	private String name;

	private DBObjectType type;

	private String parentName;

	public ProposalInfo(String name, DBObjectType type) {
		this.name = name;
		this.type = type;
	}

	/**
	 * 去掉名称两端的双引号, 并将转义的双引号还原
	 * 
	 * @param name a name, possibly null
	 * @return "A""B" gives A"B; a name without enclosing quotes is returned as it is
	 */
	public static String removeDoubleQuoteOfName(String name) {
		if (name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
			return name.substring(1, name.length() - 1).replace("\"\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DBObjectType getType() {
		return type;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	/**
	 * 排序值: columns first, then aliases, tables and views, other objects, schemas, and keywords last
	 */
	public int getSort() {
		switch (type) {
		case COLUMN:
			return 1;
		case ALIAS:
			return 2;
		case TABLE:
		case VIEW:
		case MATERIALIZED_VIEW:
			return 3;
		case SCHEMA:
			return 5;
		case KEY_WORD:
			return 9;
		case MORE:
			return 10;
		default:
			return 4;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ProposalInfo)) {
			return false;
		}
		ProposalInfo other = (ProposalInfo) obj;
		return Objects.equals(name, other.name) && type == other.type && Objects.equals(parentName, other.parentName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, type, parentName);
	}

	@Override
	public String toString() {
		return parentName == null ? name : parentName + "." + name; //$NON-NLS-1$
	}
}
