/*
 * Receives the progress reports of an execution. The worker calls one() before each statement and
 * param() when values are bound, then either a success() variant with elapsed nanoseconds or
 * fail(). The constants are localized patterns, fetched from the message bundle once when the
 * interface is initialized.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.i18n.Messages;

import java.util.List;

/**
 * 消息处理：执行过程的记录，显示在消息区，并写入SQL日志和重定向文件。
 * 各消息常量是MessageFormat格式串。
 */
public interface IMessageProcessor {

	String MESSAGE_TOTAL_SQL = Messages.getMessage("isql.executor.i_message_processor.total_sql"); //$NON-NLS-1$
	String MESSAGE_EXECUTE_SQL = Messages.getMessage("isql.executor.i_message_processor.execute_sql"); //$NON-NLS-1$
	String MESSAGE_SUCCESS = Messages.getMessage("isql.executor.i_message_processor.success"); //$NON-NLS-1$
	String MESSAGE_SUCCESS_WITH_EXECUTE_ID = Messages.getMessage("isql.executor.i_message_processor.success_with_execute_id"); //$NON-NLS-1$
	String MESSAGE_RECONNECT = Messages.getMessage("isql.executor.i_message_processor.reconnect"); //$NON-NLS-1$
	String MESSAGE_NULLPOINTER = Messages.getMessage("isql.executor.i_message_processor.nullpointer"); //$NON-NLS-1$
	String MESSAGE_SUCCESS_SQL = Messages.getMessage("isql.executor.i_message_processor.success_sql"); //$NON-NLS-1$
	String MESSAGE_FAIL_SQL = Messages.getMessage("isql.executor.i_message_processor.fail_sql"); //$NON-NLS-1$
	String MESSAGE_CANCELED = Messages.getMessage("isql.executor.i_message_processor.canceled"); //$NON-NLS-1$
	String MESSAGE_NO_SQL = Messages.getMessage("isql.executor.i_message_processor.no_sql"); //$NON-NLS-1$
	String MESSAGE_CURSOR_INVALID = Messages.getMessage("isql.executor.i_message_processor.cursor_invalid"); //$NON-NLS-1$
	String MESSAGE_AFFECTED = Messages.getMessage("isql.executor.i_message_processor.affected"); //$NON-NLS-1$
	String MESSAGE_AFFECTED_LIMIT = Messages.getMessage("isql.executor.i_message_processor.affected_limit"); //$NON-NLS-1$
	String MESSAGE_LOAD_RESULT_TOO_LARGE = Messages.getMessage("isql.executor.i_message_processor.load_result_too_large"); //$NON-NLS-1$

	void setExecuteContext(ExecuteContext executeContext);

	void begin(int count);

	void one(ExecuteItem executeItem);

	void param(List<Object> params);

	/**
	 * Elapsed time is in nanoseconds, measured by the worker with System.nanoTime.
	 */
	void success(long nanoseconds);

	/**
	 * The worker passes the execution id as text, and only when the driver reports one.
	 */
	void success(long nanoseconds, Object executeId);

	void success(long nanoseconds, Object executeId, String warning);

	/**
	 * params are the arguments for the pattern given in message.
	 */
	void result(ExecuteItem executeItem, String message, Object... params);

	/**
	 * executeItem may be null; the worker passes null when the connection cannot be obtained.
	 */
	void fail(ExecuteItem executeItem, Throwable t);

	void end(int successCount, int failCount);

	void message(ExecuteItem executeItem, String message, Object... params);

	void error(ExecuteItem executeItem, String message, Object... params);

	void canceled();

	void showMessage();

	void setSpoolProcessor(ISpoolProcessor spoolProcessor);
}
