package com.norrolix.common.gui.table;

/**
 * 表格内容改变（增加、删除、修改行）的监听器。
 */
public interface IContentChangedListener {
	/**
	 * 表格内容已改变
	 */
	void contentChanged();
}
