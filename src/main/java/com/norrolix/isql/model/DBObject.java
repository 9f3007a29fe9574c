/*
 * Plain holder for one database object with its schema. Only getDBObjType has logic: it prefers
 * the subtype when that has non-blank text and trims whichever value it returns.
 */
package com.norrolix.isql.model;

/**
 * 数据库对象：SYS.SYSOBJECTS中的一行及其所属模式
 */
public class DBObject {

	private String schName; // 模式名
	private String objName; // 对象名
	/**
	 * Set from outside but read only through getDBObjType.
	 */
	private String type$; // TYPE$
	private String subType$; // SUBTYPE$
	private String id; // 对象ID
	private int info1; // INFO1
	private String consType; // 约束类型：P、F、C、U
	private long schId; // 模式ID

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public void setType$(String type$) {
		this.type$ = type$;
	}

	public void setSubType$(String subType$) {
		this.subType$ = subType$;
	}

	/**
	 * 获取对象类型：有SUBTYPE$时为SUBTYPE$，否则为TYPE$
	 * @return 对象类型
	 */
	public String getDBObjType() {
		// For example, type$ "A " with a blank subtype gives "A", subtype " B" gives "B", and both
		// null gives null.
		if (subType$ != null && subType$.trim().length() > 0) {
			return subType$.trim();
		}
		return type$ == null ? null : type$.trim();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getInfo1() {
		return info1;
	}

	public void setInfo1(int info1) {
		this.info1 = info1;
	}

	public String getConsType() {
		return consType;
	}

	public void setConsType(String consType) {
		this.consType = consType;
	}

	public long getSchId() {
		return schId;
	}

	public void setSchId(long schId) {
		this.schId = schId;
	}
}
