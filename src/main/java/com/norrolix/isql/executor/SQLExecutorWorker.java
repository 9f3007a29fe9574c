package com.norrolix.isql.executor;

import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.concurrent.BlockingQueue;

/**
 * SQL执行的工作者：在后台线程中逐项执行执行项，通过消息处理和结果处理报告每一项的执行情况。
 */
public class SQLExecutorWorker implements Runnable {

	private SQLExecutor executor;
	private List<ExecuteItem> executeItems;

	private int successCount; // 执行成功的执行项数
	private int failCount; // 执行失败的执行项数
	private int totalSuccessCount; // 执行成功的语句数，含脚本中的语句
	private ExecuteResult lastResult; // 最后一项的执行结果

	private volatile Statement currentStatement; // 正在执行的语句
	private volatile boolean stop;

	public SQLExecutorWorker(SQLExecutor executor) {
		this.executor = executor;
	}

	public void reset() {
		executeItems = null;
		successCount = 0;
		failCount = 0;
		totalSuccessCount = 0;
		lastResult = null;
		currentStatement = null;
		stop = false;
	}

	public void setExecuteItems(List<ExecuteItem> executeItems) {
		this.executeItems = executeItems;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public int getTotalSuccessCount() {
		return totalSuccessCount;
	}

	/**
	 * 最后执行的执行项的结果，没有执行任何项时为null
	 */
	public ExecuteResult getLastResult() {
		return lastResult;
	}

	/**
	 * 停止执行：取消正在执行的语句(在界面线程中调用)
	 */
	public void stop() {
		stop = true;
		Statement statement = currentStatement;
		if (statement != null) {
			try {
				statement.cancel();
			} catch (SQLException e) {
				// 语句已结束
			}
		}
	}

	private boolean isStopped() {
		return stop || executor.isStop();
	}

	@Override
	public void run() {
		if (executeItems == null) {
			return;
		}
		Session session = executor.getSession();
		SessionContext.setCurrentSession(session);
		Connection connection;
		try {
			connection = session.getConnection();
			connection.setAutoCommit(executor.isAutoCommit());
		} catch (Throwable t) {
			failCount++;
			executor.getMessageProcessor().fail(null, t);
			return;
		}

		try {
			for (ExecuteItem executeItem : executeItems) {
				if (isStopped()) {
					break;
				}
				boolean ok;
				if (executeItem == ExecuteItem.COMMIT || executeItem == ExecuteItem.ROLLBACK) {
					ok = endTransaction(connection, executeItem);
				} else if (executor.getType() == SQLExecutor.EXECUTE_SCRIPT && isScript(executeItem.sql)) {
					ok = executeScript(connection, executeItem);
				} else {
					ok = executeItem(connection, executeItem);
				}
				if (ok) {
					successCount++;
				} else {
					failCount++;
					if (!executor.isContinueWhenError()) {
						break;
					}
				}
			}
		} finally {
			if (executor.getStatusProcessor() != null) {
				executor.getStatusProcessor().finished();
			}
		}
	}

	/**
	 * 提交或回滚
	 */
	private boolean endTransaction(Connection connection, ExecuteItem executeItem) {
		IMessageProcessor messageProcessor = executor.getMessageProcessor();
		messageProcessor.one(executeItem);
		long beginTime = System.nanoTime();
		try {
			if (executeItem == ExecuteItem.COMMIT) {
				connection.commit();
			} else {
				connection.rollback();
			}
			executor.getSession().setTransactionActive(false);
			messageProcessor.success(System.nanoTime() - beginTime);
			totalSuccessCount++;
			lastResult = newResult(true, executeItem, executeItem.sql, System.nanoTime() - beginTime);
			return true;
		} catch (Throwable t) {
			messageProcessor.fail(executeItem, t);
			lastResult = newResult(false, executeItem, executeItem.sql, 0);
			return false;
		}
	}

	/**
	 * 执行一条语句：one、success或fail、结果，按此顺序报告
	 */
	private boolean executeItem(Connection connection, ExecuteItem executeItem) {
		IMessageProcessor messageProcessor = executor.getMessageProcessor();
		if (executor.getStatusProcessor() != null) {
			executor.getStatusProcessor().executing(executeItem);
		}
		messageProcessor.one(executeItem);

		String sql = executeItem.sql;
		Statement statement = null;
		boolean keepOpen = false;
		try {
			statement = connection.createStatement();
			statement.setEscapeProcessing(executor.isEscapeProcessing());
			currentStatement = statement;
			StatementPool.addStatement(connection, statement);
			if (isStopped()) { // 停止发生在取消语句之前
				return false;
			}
			long beginTime = System.nanoTime();
			boolean isResultSet = statement.execute(sql);
			long elapsedTime = System.nanoTime() - beginTime;

			ExecuteResult executeResult = newResult(true, executeItem, sql, elapsedTime);
			if (isResultSet) {
				ResultSet resultSet = statement.getResultSet();
				// 结果集保持打开，由结果表格按需取数据
				executeResult.setResult(new LazyResultSetProcessor().process(resultSet));
				keepOpen = true;
			} else {
				executeResult.setResult(Integer.valueOf(statement.getUpdateCount()));
				if (!executor.isAutoCommit()) {
					executor.getSession().setTransactionActive(true);
				}
			}
			messageProcessor.success(elapsedTime);
			totalSuccessCount++;
			lastResult = executeResult;
			executor.getResultProcessor().process(executeResult);
			return true;
		} catch (Throwable t) {
			lastResult = newResult(false, executeItem, sql, 0);
			if (!isStopped()) {
				messageProcessor.fail(executeItem, t);
				if (executor.getStatusProcessor() != null) {
					executor.getStatusProcessor().failed(executeItem);
				}
			}
			return false;
		} finally {
			currentStatement = null;
			if (statement != null) {
				StatementPool.removeStatement(connection, statement);
			}
			if (statement != null && !keepOpen) {
				try {
					statement.close();
				} catch (SQLException e) {
					// 忽略
				}
			}
		}
	}

	/**
	 * 执行脚本引用(`文件路径`)：读取脚本文件，逐条执行其中的语句
	 */
	private boolean executeScript(Connection connection, ExecuteItem scriptItem) {
		String text;
		try {
			byte[] bytes = FileUtil.readBytes(new File(scriptItem.sql.substring(1, scriptItem.sql.length() - 1)));
			text = new String(bytes, EncodingDetector.javaname[new EncodingDetector().detectEncoding(bytes)]);
		} catch (Throwable t) {
			executor.getMessageProcessor().fail(scriptItem, t);
			return false;
		}

		boolean ok = true;
		BlockingQueue<ExecuteItem> queue = executor.asyncParse(new StringReader(text), scriptItem);
		while (true) {
			ExecuteItem executeItem;
			try {
				executeItem = queue.take();
			} catch (InterruptedException e) {
				break;
			}
			if (executeItem.sql == null) {
				break;
			}
			if (isStopped() || (!ok && !executor.isContinueWhenError())) {
				continue; // 取完队列，解析线程才能结束
			}
			if (!executeItem(connection, executeItem)) {
				ok = false;
			}
		}
		return ok;
	}

	private static boolean isScript(String sql) {
		return sql != null && sql.length() > 1 && sql.startsWith("`") && sql.endsWith("`"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static ExecuteResult newResult(boolean successful, ExecuteItem executeItem, String sql, long elapsedTime) {
		ExecuteResult executeResult = new ExecuteResult(successful);
		executeResult.setExecuteItem(executeItem);
		executeResult.setSql(sql);
		executeResult.setElapsedTime(elapsedTime);
		return executeResult;
	}
}
