/*
 * Simple name and info pair holding one entry of autotrace output.
 */
package com.norrolix.isql.model;

/**
 * 自动跟踪结果的一项
 */
public class AutoTraceItem {

	private String name; // 项名称
	private String info; // 项信息

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
