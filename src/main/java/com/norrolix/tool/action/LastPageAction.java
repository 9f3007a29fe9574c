package com.norrolix.tool.action;

/**
 * 最后一页动作，子类设置图片并实现run。
 */
public class LastPageAction extends ActionBase {

	/**
	 * 构造函数
	 */
	public LastPageAction() {
	}
}
