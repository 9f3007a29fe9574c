/*
 * Callbacks around one execution run: before it starts, once parsing yields the item list, and at
 * the end with an overall success flag.
 */
package com.norrolix.isql.executor;

import java.util.List;

/**
 * 执行过程的监听器。
 */
public interface IExecuteListener {

	void beforeExecuting();

	void afterParse(List<ExecuteItem> executeItems);

	void afterExecuting(boolean success);
}
