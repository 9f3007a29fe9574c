/*
 * Keeps a process-wide, bounded history of executed statements. For each statement,
 * beginItemExecute creates an entry, stores it in the caller's ExecuteContext and trims the oldest
 * entries to the configured maximum. endItemExecute and addItemLog then append to that same entry
 * through the context, so they only act after a begin call. beginGroupExecute and endGroupExecute
 * clear the context's entry so that later messages are not attached to a finished statement.
 * beginItemExecute and endItemExecute notify listeners on the calling thread; addItemLog does not.
 */
package com.norrolix.isql.executor;

import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.PreferenceConstants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SQL执行日志(历史)，在打开SQL日志时由MessageProcessor写入，最多保留isql.log.maxCount条。
 */
public class ExecuteLog {

	private static ExecuteLog instance = new ExecuteLog();

	/**
	 * Guarded by this object's monitor in beginItemExecute and getLogItems; the oldest entry comes
	 * first.
	 */
	private final List<LogItem> logItems = new ArrayList<LogItem>();

	// 执行线程通知，视图在UI线程增删
	private final List<Runnable> changeListeners = new CopyOnWriteArrayList<Runnable>();

	private ExecuteLog() {
	}

	public static ExecuteLog getInstance() {
		return instance;
	}

	/**
	 * 一条执行日志
	 */
	public static class LogItem {
		private String sql;
		private Date date;
		private boolean success;
		private StringBuilder message = new StringBuilder();

		public String getSql() {
			return sql;
		}

		public Date getDate() {
			return date;
		}

		public boolean isSuccess() {
			return success;
		}

		public String getMessage() {
			return message.toString();
		}
	}

	public void beginGroupExecute(ExecuteContext executeContext, String msg) {
		executeContext.currentLogItem = null;
	}

	public synchronized void beginItemExecute(ExecuteContext executeContext, ExecuteItem executeItem, String msg) {
		LogItem logItem = new LogItem();
		logItem.sql = executeItem.sql;
		logItem.date = new Date();
		logItem.message.append(msg);
		executeContext.currentLogItem = logItem;

		logItems.add(logItem);
		int maxCount = IsqlPreference.getPreferenceStore().getInt(PreferenceConstants.PREFERENCE_ISQL_LOG_MAX_COUNT);
		// A maximum of zero or less disables trimming; for example, a maximum of 100 with 101
		// entries removes index 0 once.
		while (maxCount > 0 && logItems.size() > maxCount) {
			logItems.remove(0);
		}
		fireChanged();
	}

	public void endItemExecute(ExecuteContext executeContext, boolean success, String msg) {
		LogItem logItem = executeContext.currentLogItem;
		if (logItem != null) {
			logItem.success = success;
			logItem.message.append(msg);
			fireChanged();
		}
	}

	public void addItemLog(ExecuteContext executeContext, String msg) {
		if (executeContext.currentLogItem != null) {
			executeContext.currentLogItem.message.append(msg);
		}
	}

	public void endGroupExecute(ExecuteContext executeContext, String msg) {
		executeContext.currentLogItem = null;
	}

	/**
	 * 取得日志项(最早的在前)
	 */
	public synchronized List<LogItem> getLogItems() {
		// Returns a copy so callers can iterate while execution threads keep adding entries.
		return new ArrayList<LogItem>(logItems);
	}

	/**
	 * 添加日志变化监听，日志视图借此刷新（在执行线程中调用）
	 */
	public void addChangeListener(Runnable listener) {
		changeListeners.add(listener);
	}

	public void removeChangeListener(Runnable listener) {
		changeListeners.remove(listener);
	}

	private void fireChanged() {
		for (Runnable listener : changeListeners) {
			listener.run();
		}
	}
}
