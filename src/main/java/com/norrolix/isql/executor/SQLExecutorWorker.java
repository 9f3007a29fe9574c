/*
 * Runs a list of parsed items on the session's connection from a background thread and reports
 * each one. run() binds the session to the thread, sets autocommit and asks for ? parameter values
 * on the UI thread. It then dispatches each item to commit or rollback, script expansion, plan
 * lookup or normal execution, stopping at the first failure unless continue-on-error is set. Each
 * path records lastResult and reports through the executor's message, status and result
 * processors. stop() may come from another thread; it sets a volatile flag and cancels the
 * statement held in currentStatement.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.dao.IParameterDao;
import com.norrolix.isql.dialog.ParameterInputDialog;
import com.norrolix.isql.model.FileBlob;
import com.norrolix.isql.model.FileClob;
import com.norrolix.isql.model.Parameter;

import com.norrolix.isql.preference.IsqlPreference;

import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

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

	/**
	 * Written only by executeItem on the worker thread and read by stop(); volatile so a cancel
	 * sees the statement just created.
	 */
	private volatile Statement currentStatement; // 正在执行的语句
	/**
	 * Set by stop() and cleared only by reset().
	 */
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
		// Reads the field once into a local, so the worker setting it to null between the check
		// and the cancel cannot cause a NullPointerException.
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
		// Either this worker's own flag or the owning executor's stop state ends the run.
		return stop || executor.isStop();
	}

	@Override
	public void run() {
		// Nothing runs until setExecuteItems has been called; no processor is notified and
		// finished() is not sent.
		if (executeItems == null) {
			return;
		}
		Session session = executor.getSession();
		// Made current on this thread before the connection and parameter lookups below.
		SessionContext.setCurrentSession(session);
		Connection connection;
		try {
			connection = session.getConnection();
			connection.setAutoCommit(executor.isAutoCommit());
		} catch (Throwable t) {
			// A connection failure counts as one failure, is reported with a null item, and the
			// loop never runs.
			failCount++;
			executor.getMessageProcessor().fail(null, t);
			return;
		}
		// Prompting happens after the connection is ready and before any item runs; cancelling
		// stops the executor, so nothing executes and the counts stay zero.
		if (!inputParameters()) {
			executor.stop(); // 取消输入参数，不执行
			return;
		}

		try {
			for (ExecuteItem executeItem : executeItems) {
				// Checked before each item, so a stop takes effect between items as well as
				// through statement cancel.
				if (isStopped()) {
					break;
				}
				boolean ok;
				// Identity comparison: only the shared COMMIT and ROLLBACK constants take this
				// path; a parsed "commit" text goes through executeItem.
				if (executeItem == ExecuteItem.COMMIT || executeItem == ExecuteItem.ROLLBACK) {
					ok = endTransaction(connection, executeItem);
				} else if (executor.getType() == SQLExecutor.EXECUTE_SCRIPT && isScript(executeItem.sql)) {
					ok = executeScript(connection, executeItem);
				} else if (executor.getType() == SQLExecutor.EXECUTE_PLAN) {
					ok = explainItem(connection, executeItem);
				} else {
					ok = executeItem(connection, executeItem);
				}
				// One count per top-level item, so a script counts once, while totalSuccessCount
				// counts each of its inner statements.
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
			// Sent whenever the loop was entered, even after an exception, but not on the early
			// returns above.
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
			// Commit and rollback both end the transaction, so the session flag is cleared in
			// either case.
			executor.getSession().setTransactionActive(false);
			messageProcessor.success(System.nanoTime() - beginTime);
			totalSuccessCount++;
			// Elapsed time is measured again here, so it is slightly larger than the value passed
			// to success().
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
		// The status processor is optional; every use of it is null-checked.
		if (executor.getStatusProcessor() != null) {
			executor.getStatusProcessor().executing(executeItem);
		}
		messageProcessor.one(executeItem);
		if (executeItem.params != null) {
			messageProcessor.param(executeItem.params);
		}

		// 按"回车换行转为换行"设置把\r\n转为\n
		String sql = IsqlPreference.isRn2n() ? executeItem.sql.replace("\r\n", "\n") : executeItem.sql; //$NON-NLS-1$ //$NON-NLS-2$
		if (executor.getType() == SQLExecutor.EXECUTE_FLASHBACK) {
			// The rewritten text is what runs and what ExecuteResult.getSql reports.
			sql = flashback(sql, executor.getFlashbackQueryCondition());
		}
		Statement statement = null;
		boolean keepOpen = false;
		try {
			// A PreparedStatement is needed only when parameter values were entered; otherwise a
			// plain statement runs the text directly.
			statement = executeItem.params != null ? connection.prepareStatement(sql) : connection.createStatement();
			statement.setEscapeProcessing(executor.isEscapeProcessing());
			// Published before the stop check, so any stop() arriving from here on can cancel this
			// statement.
			currentStatement = statement;
			// Registered in StatementPool only for the duration of this call; the finally block
			// always unregisters it.
			StatementPool.addStatement(connection, statement);
			if (isStopped()) { // 停止发生在取消语句之前
				return false;
			}
			long beginTime = System.nanoTime();
			// Per JDBC, execute returns true when the first result is a result set and false for
			// an update count or no result.
			boolean isResultSet = executeItem.params != null ? execute((PreparedStatement) statement, executeItem.params) : statement.execute(sql);
			long elapsedTime = System.nanoTime() - beginTime;

			ExecuteResult executeResult = newResult(true, executeItem, sql, elapsedTime);
			if (isResultSet) {
				ResultSet resultSet = statement.getResultSet();
				// 结果集保持打开，由结果表格按需取数据
				executeResult.setResult(new LazyResultSetProcessor().process(resultSet));
				// Tells the finally block not to close the statement, because closing it would
				// also close the result set that is still being read.
				keepOpen = true;
			} else {
				executeResult.setResult(Integer.valueOf(statement.getUpdateCount()));
				// In manual-commit mode, a non-query marks the session's transaction as open;
				// endTransaction clears it again.
				if (!executor.isAutoCommit()) {
					executor.getSession().setTransactionActive(true);
				}
			}
			// Must run before the result processor, because success() may fill in plan and trace
			// text on the result.
			success(connection, statement, executeResult);
			totalSuccessCount++;
			lastResult = executeResult;
			executor.getResultProcessor().process(executeResult);
			return true;
		} catch (Throwable t) {
			// The recorded failure keeps the rewritten sql with zero elapsed time.
			lastResult = newResult(false, executeItem, sql, 0);
			// A failure caused by a stop, such as the cancelled statement, is not reported as an
			// error but still returns false to the caller.
			if (!isStopped()) {
				messageProcessor.fail(executeItem, t);
				if (executor.getStatusProcessor() != null) {
					executor.getStatusProcessor().failed(executeItem);
				}
			}
			return false;
		} finally {
			// Cleared first, so stop() can no longer cancel a statement that is being closed or
			// handed over.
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
			// Strips the backquotes; for example, `init.sql` reads init.sql relative to the JVM
			// working directory.
			byte[] bytes = FileUtil.readBytes(new File(scriptItem.sql.substring(1, scriptItem.sql.length() - 1)));
			// Decodes with the charset the detector picks for these bytes.
			text = new String(bytes, EncodingDetector.javaname[new EncodingDetector().detectEncoding(bytes)]);
		} catch (Throwable t) {
			// A read or decode failure is reported on the script item and returns false without
			// parsing anything.
			executor.getMessageProcessor().fail(scriptItem, t);
			return false;
		}

		boolean ok = true;
		// Parsing runs concurrently with execution; the queue yields items until one with null sql
		// marks the end.
		BlockingQueue<ExecuteItem> queue = executor.asyncParse(new StringReader(text), scriptItem);
		while (true) {
			ExecuteItem executeItem;
			try {
				executeItem = queue.take();
			} catch (InterruptedException e) {
				// An interrupt abandons the rest of the script and returns the outcome so far.
				break;
			}
			if (executeItem.sql == null) {
				break;
			}
			// After a stop, or after a failure without continue-on-error, later statements are
			// skipped but still taken from the queue.
			if (isStopped() || (!ok && !executor.isContinueWhenError())) {
				continue; // 取完队列，解析线程才能结束
			}
			// Each inner statement goes through executeItem and is reported and counted
			// individually.
			if (!executeItem(connection, executeItem)) {
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * 语句中有?参数时，在界面线程中用参数输入对话框输入各语句的参数值(每条语句一页)，确定后值在执行项的params中
	 * @return 是否执行，取消输入时为false
	 */
	private boolean inputParameters() {
		final List<ExecuteItem> items = new ArrayList<ExecuteItem>();
		final List<List<Parameter>> parametersList = new ArrayList<List<Parameter>>();
		for (ExecuteItem executeItem : executeItems) {
			// Clears values from an earlier run, so an item without ? never reuses old parameters.
			executeItem.params = null;
			// Skips items without ?, the end marker with null sql, and everything in plan mode,
			// which never binds values.
			if (executeItem.sql == null || executeItem.sql.indexOf('?') < 0 || executor.getType() == SQLExecutor.EXECUTE_PLAN) {
				continue;
			}
			try {
				// An empty list from the DAO means the statement is run without binding.
				List<Parameter> parameters = DaoFactory.getDao(IParameterDao.class).getParameter(executeItem.sql);
				if (!parameters.isEmpty()) {
					items.add(executeItem);
					parametersList.add(parameters);
				}
			} catch (Throwable t) {
				// 取不到参数信息的语句照常执行，由执行报告错误
			}
		}
		if (items.isEmpty()) {
			return true;
		}
		// The dialog must run on the UI thread; syncExec blocks this worker until the user closes
		// it.
		final Shell shell = ((NonBlockingSQLExecutor) executor).getShell();
		// A one-element array lets the anonymous Runnable hand its answer back.
		final boolean[] ok = new boolean[1];
		shell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				ok[0] = new ParameterInputDialog(shell, executor.getSession(), items, parametersList).open() == Window.OK;
			}
		});
		// True only when the dialog was closed with OK.
		return ok[0];
	}

	/**
	 * 绑定参数并执行：文件中的CLOB按字符流、BLOB按二进制流绑定，执行后关闭文件
	 */
	private static boolean execute(PreparedStatement statement, List<Object> params) throws SQLException {
		try {
			// JDBC parameter indexes start at 1, so list element i binds to index i + 1.
			for (int i = 0; i < params.size(); i++) {
				Object param = params.get(i);
				if (param instanceof FileClob) {
					statement.setCharacterStream(i + 1, ((FileClob) param).getCharacterStream());
				} else if (param instanceof FileBlob) {
					statement.setBinaryStream(i + 1, ((FileBlob) param).getBinaryStream());
				} else {
					statement.setObject(i + 1, param);
				}
			}
			return statement.execute();
		} finally {
			// Runs even when binding or execution throws, so the streams opened above are
			// released.
			for (Object param : params) {
				if (param instanceof FileClob) {
					((FileClob) param).free();
				} else if (param instanceof FileBlob) {
					((FileBlob) param).free();
				}
			}
		}
	}

	/**
	 * 执行计划：不执行语句，向服务器取其执行计划
	 */
	private boolean explainItem(Connection connection, ExecuteItem executeItem) {
		IMessageProcessor messageProcessor = executor.getMessageProcessor();
		messageProcessor.one(executeItem);
		long beginTime = System.nanoTime();
		try {
			// The plan is requested with an EXPLAIN prefix and read back as the first column of
			// each row; the statement itself never runs.
			String plan = query(connection, "EXPLAIN " + executeItem.sql); //$NON-NLS-1$
			long elapsedTime = System.nanoTime() - beginTime;
			messageProcessor.success(elapsedTime);
			totalSuccessCount++;
			lastResult = newResult(true, executeItem, executeItem.sql, elapsedTime);
			lastResult.setExplainPlan(plan);
			executor.getResultProcessor().process(lastResult);
			return true;
		} catch (Throwable t) {
			lastResult = newResult(false, executeItem, executeItem.sql, 0);
			messageProcessor.fail(executeItem, t);
			return false;
		}
	}

	/**
	 * 报告执行成功，服务器给出执行号时带上执行号(消息中的ET链接)；自动跟踪时取该次执行的跟踪信息，显示执行计划时取语句的执行计划
	 */
	private void success(Connection connection, Statement statement, ExecuteResult executeResult) {
		String executeId = null; // 文本，消息中原样显示(数字会按千位分组)
		try {
			// Looked up reflectively because getExecId is not part of the JDBC Statement
			// interface.
			Object id = ReflectUtil.executeMethod(statement, "getExecId"); //$NON-NLS-1$
			executeId = id == null ? null : String.valueOf(id);
		} catch (IllegalStateException e) {
			// 驱动不给执行号
		}
		if (executor.getType() == SQLExecutor.EXECUTE_AUTOTRACE) {
			try {
				// With no execution id there is nothing to trace, so the trace becomes empty text;
				// for example, id 42 and level 1 send AUTOTRACE(42, 1).
				executeResult.setAutoTrace(executeId == null ? "" //$NON-NLS-1$
						: query(connection, "AUTOTRACE(" + executeId + ", " + executor.getAutoTraceLevel() + ")")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			} catch (SQLException e) {
				executeResult.setAutoTrace(""); // 没有跟踪信息 //$NON-NLS-1$
			}
		}
		if (executor.isShowExplainPlan()) {
			try {
				// Uses the SQL actually executed, so a flashback rewrite is explained as it ran.
				executeResult.setExplainPlan(query(connection, "EXPLAIN " + executeResult.getSql())); //$NON-NLS-1$
			} catch (SQLException e) {
				// 语句没有执行计划
			}
		}
		// Picks the overload so the message carries the id only when one exists.
		if (executeId == null) {
			executor.getMessageProcessor().success(executeResult.getElapsedTime());
		} else {
			executor.getMessageProcessor().success(executeResult.getElapsedTime(), executeId);
		}
	}

	/**
	 * 服务器回答的文本：结果第一列各行
	 */
	private static String query(Connection connection, String sql) throws SQLException {
		StringBuilder text = new StringBuilder();
		// try-with-resources closes both the result set and the statement, even when reading
		// fails.
		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
			while (resultSet.next()) {
				// Each row adds one line; a null value appends the text "null", and an empty
				// result gives "".
				text.append(resultSet.getString(1)).append('\n');
			}
		}
		return text.toString();
	}

	// 闪回查询改写用的记号：字符串、注释、(限定的)名称、空白、其它单个字符
	private static final Pattern SQL_TOKEN = Pattern.compile("'(?:[^']|'')*'|--[^\\n]*|/\\*.*?\\*/" //$NON-NLS-1$
			+ "|(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+)(?:\\s*\\.\\s*(?:\"(?:[^\"]|\"\")*\"|[\\w$#]+))*|\\s+|.", Pattern.DOTALL); //$NON-NLS-1$

	// 结束FROM子句的关键字
	private static final Pattern FROM_END = Pattern.compile("(?i)WHERE|GROUP|ORDER|HAVING|UNION|EXCEPT|MINUS|INTERSECT|CONNECT|START|LIMIT|FETCH|OFFSET|FOR|WINDOW|QUALIFY"); //$NON-NLS-1$

	/**
	 * 闪回查询：把闪回条件放在查询(含子查询)FROM子句中每个表名之后；不是查询的语句不变
	 */
	static String flashback(String sql, String condition) {
		// Returns the text unchanged unless a condition is given and the text, after leading
		// spaces or parentheses, starts with SELECT or WITH.
		if (StringUtil.isEmpty(condition) || !sql.matches("(?is)[\\s(]*(SELECT|WITH)\\b.*")) { //$NON-NLS-1$
			return sql;
		}
		StringBuilder text = new StringBuilder();
		// Indexed by depth; the extra slot suffices because depth can never exceed the number of
		// characters.
		int[] state = new int[sql.length() + 1]; // 每层括号：0 不在FROM中，1 下一个是表，2 在FROM中
		boolean[] query = new boolean[sql.length() + 1]; // 每层括号：是否是查询
		int depth = 0;
		// Insertion waits one token because a name followed by ( is a function call, not a table.
		int mark = -1; // 等待确定是否表名(后面不是括号)的名称之后的位置
		// Example with condition C: SELECT * FROM a JOIN b ON a.id = b.id becomes SELECT * FROM a
		// C JOIN b C ON a.id = b.id.
		Matcher m = SQL_TOKEN.matcher(sql);
		while (m.find()) {
			String t = m.group();
			text.append(t);
			// Whitespace and comments are copied but neither change the state nor resolve a
			// pending mark.
			if (Character.isWhitespace(t.charAt(0)) || t.startsWith("--") || t.startsWith("/*")) { //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			// The mark is the offset just after the name, so FROM t WHERE becomes FROM t C WHERE.
			if (mark >= 0 && !t.equals("(")) { //$NON-NLS-1$
				text.insert(mark, " " + condition); //$NON-NLS-1$
			}
			mark = -1;
			if (t.equals("(")) { //$NON-NLS-1$
				// A ( where a table is expected opens a derived table, so the outer level moves on
				// to the after-table state.
				state[depth] = state[depth] == 1 ? 2 : state[depth];
				depth++;
				state[depth] = 0;
				query[depth] = false;
			} else if (t.equals(")")) { //$NON-NLS-1$
				// Clamped so an unbalanced ) cannot make depth negative.
				depth = Math.max(0, depth - 1);
			} else if (t.equals(",") && state[depth] == 2) { //$NON-NLS-1$
				state[depth] = 1;
			} else if (t.equalsIgnoreCase("SELECT")) { //$NON-NLS-1$
				query[depth] = true;
			} else if (query[depth] && (t.equalsIgnoreCase("FROM") || t.equalsIgnoreCase("JOIN"))) { //$NON-NLS-1$ //$NON-NLS-2$
				state[depth] = 1;
			} else if (FROM_END.matcher(t).matches()) {
				state[depth] = 0;
			} else if (state[depth] == 1 && (Character.isLetter(t.charAt(0)) || t.charAt(0) == '"')) {
				mark = text.length();
				state[depth] = 2;
			}
		}
		// A table name at the very end has no following token, so its condition is added here.
		if (mark >= 0) {
			text.insert(mark, " " + condition); //$NON-NLS-1$
		}
		return text.toString();
	}

	private static boolean isScript(String sql) {
		// Requires at least two characters so that substring(1, length - 1) in executeScript is
		// valid; `x` qualifies, a lone backquote does not.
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
