package com.norrolix.tool.action;

/**
 * 下一页动作，子类设置图片并实现run。
 */
public class NextPageAction extends ActionBase {

	/**
	 * 构造函数
	 */
	public NextPageAction() {
	}
}
