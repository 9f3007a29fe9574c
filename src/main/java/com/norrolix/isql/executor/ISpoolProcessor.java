/*
 * Writes a run to a spool file: the parsed items, begin, end and free-text messages, and result
 * rows under their column names.
 */
package com.norrolix.isql.executor;

import java.util.List;

/**
 * 重定向(SPOOL)处理：把执行过程和取得的数据写到文件。
 */
public interface ISpoolProcessor {

	void writeExecuteItems(List<ExecuteItem> executeItems);

	void begin(String msg);

	void writeMessage(String msg);

	void end(String msg);

	void writeResult(String[] columnNames, Object[] rows);
}
