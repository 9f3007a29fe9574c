/*
 * Holds the type, text and items of the last parse; isChanged reports a change when no items
 * exist, or the type, text or first start offset differs.
 */
package com.norrolix.isql.executor;

import java.util.List;

public class SQLExecutorCache {
	public int type;
	public String sql;
	public List<ExecuteItem> parsedExecuteItems;

	/**
	 * 是否有改变了，如果改变了，则不能使用原来的缓存
	 */
	public boolean isChanged(int type, String sql, int sqlBegin) {
		if (parsedExecuteItems == null || type != this.type) {
			return true;
		}

		// SQL语句有变化
		if (!sql.equals(this.sql)) {
			return true;
		}

		ExecuteItem item = parsedExecuteItems.get(0);
		if (item == null) {
			return true;
		}

		if (item.startOffset != sqlBegin) {
			return true;
		}

		return false;
	}
}
