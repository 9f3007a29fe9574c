/*
 * Describes one statement to run, with its offsets and bound values. The shared COMMIT and
 * ROLLBACK instances let the worker recognize transaction ends by identity.
 */
package com.norrolix.isql.executor;

import java.util.List;

/**
 * 执行项：一条解析出的SQL语句及其在编辑器文本中的位置。
 */
public class ExecuteItem {

	/**
	 * 提交
	 */
	public static final ExecuteItem COMMIT = new ExecuteItem("commit"); //$NON-NLS-1$

	/**
	 * 回滚
	 */
	public static final ExecuteItem ROLLBACK = new ExecuteItem("rollback"); //$NON-NLS-1$

	public String sql; // SQL语句，为null时表示解析结束
	public int index; // 序号，从1开始
	public ExecuteItem parent; // 所在脚本的执行项
	public int startOffset; // 起始位置(含)
	public int endOffset; // 结束位置(含)
	public List<Object> params; // 绑定的参数值

	public ExecuteItem() {
	}

	private ExecuteItem(String sql) {
		this.sql = sql;
		this.index = 1;
	}

	/**
	 * 取得序号文本，脚本中的语句带上所在脚本的序号，如3.2
	 */
	public String getIndexText() {
		// Recursion covers nested scripts too: item 1 in script 2 inside script 4 gives 4.2.1.
		return parent != null ? parent.getIndexText() + "." + index : String.valueOf(index); //$NON-NLS-1$
	}
}
