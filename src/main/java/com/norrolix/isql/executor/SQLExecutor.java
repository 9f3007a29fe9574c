/*
 * Runs SQL text taken from an editor document. execute stores the run type, resets the message
 * context and calls before, which picks the text (the selection, or the whole document), parses it
 * into ExecuteItem objects or reuses the cached parse, and hands the items to a reused worker
 * before the subclass's doExecute runs. If before refuses, after runs at once; otherwise it is not
 * called here. after waits through waitForFinish for commit, rollback and step runs, sets success,
 * moves the selection, reports counts and may clear the session's transaction flag. stop and
 * shutdown set flags that the background lexer thread and afterInner read.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.service.ServiceException;
import com.norrolix.common.sql.yacc.SQLLexer;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class SQLExecutor {
	/**
	 * Run type codes passed to execute; before and afterInner give COMMIT, ROLLBACK and STEP their
	 * own paths, and every other code runs all parsed statements.
	 */
	public static final int EXECUTE_ALL = 1;
	public static final int EXECUTE_BULK = 2;
	public static final int EXECUTE_STEP = 3;
	public static final int EXECUTE_SCRIPT = 4;
	public static final int EXECUTE_STOP = 5;
	public static final int EXECUTE_COMMIT = 6;
	public static final int EXECUTE_ROLLBACK = 7;
	public static final int EXECUTE_PLAN = 8;
	public static final int EXECUTE_FLASHBACK = 9;
	public static final int EXECUTE_AUTOTRACE = 10;
	public static final int EXECUTE_ALL_EDITOR = 11;

	private static Log log = LogFactory.getLog(SQLExecutor.class);

	protected Session session; // 当前session
	protected SQLExecutorWorker worker;

	private int type; // 当前执行类型
	private boolean showExplainPlan; // 是否执行计划
	private String flashbackQueryCondition;
	private int autoTraceLevel; // 跟踪级别
	private boolean autoCommit; // 是否自动提交
	private boolean escapeProcessing = true; // 是否对SQL中的{}进行转换处理
	private boolean continueWhenError; // 是否出错时继续执行

	private IDocument sqlDocument; // 当前执行的内容所在文档
	private IMessageProcessor messageProcessor; // 消息处理
	private IResultProcessor resultProcessor; // 结果集处理
	private ISpoolProcessor spoolProcessor; // 重定向处理
	private IStatusProcessor statusProcessor; // 状态处理

	private int selectionBegin = 0; // 如果是选中某部分sql执行时，选中部分在整个sql中的起始位置
	private boolean shutdown = false; // 是否关闭
	private boolean stop = false; // 是否停止
	/**
	 * Set only in afterInner and passed to the listener's afterExecuting.
	 */
	private boolean success = false; // 执行是否成功
	private boolean hasTransaction = false; // 执行前是否已有活动事务
	/**
	 * Items handed to the worker for this run; null after a failed before, in which case
	 * afterInner only shows the pending messages.
	 */
	private List<ExecuteItem> workerExecuteItems;

	/**
	 * Remembers the last parse by type, text and first start offset, so running the same text
	 * again skips lexing.
	 */
	private SQLExecutorCache sqlExecutorCache;

	private IExecuteListener executeListener;

	public SQLExecutor(Session session) {
		this.session = session;
		sqlExecutorCache = new SQLExecutorCache();
	}

	public void setSession(Session session) {
		this.session = session;
	}
	
	public Session getSession() {
		return session;
	}

	// 是否自动提交
	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	// 是否转义(例如{d '2011-11-11'})
	public boolean isEscapeProcessing() {
		return escapeProcessing;
	}

	public void setEscapeProcessing(boolean escapeProcessing) {
		this.escapeProcessing = escapeProcessing;
	}

	public void setContinueWhenError(boolean continueWhenError) {
		this.continueWhenError = continueWhenError;
	}

	public boolean isContinueWhenError() {
		return continueWhenError;
	}

	public void setShowExplainPlan(boolean showExplainPlan) {
		this.showExplainPlan = showExplainPlan;
	}

	public boolean isShowExplainPlan() {
		return showExplainPlan;
	}
	public String getFlashbackQueryCondition() {
		return flashbackQueryCondition;
	}

	public void setFlashbackQueryCondition(String flashbackQueryCondition) {
		this.flashbackQueryCondition = flashbackQueryCondition;
	}

	public int getAutoTraceLevel() {
		return autoTraceLevel;
	}

	public void setAutoTraceLevel(int autoTraceLevel) {
		this.autoTraceLevel = autoTraceLevel;
	}

	public void setSqlDocument(IDocument sqlDocument) {
		this.sqlDocument = sqlDocument;
	}

	public IMessageProcessor getMessageProcessor() {
		return messageProcessor;
	}

	public void setMessageProcessor(IMessageProcessor messageProcessor) {
		this.messageProcessor = messageProcessor;
	}

	public IResultProcessor getResultProcessor() {
		return resultProcessor;
	}

	public void setResultProcessor(IResultProcessor resultProcessor) {
		this.resultProcessor = resultProcessor;
	}

	public IStatusProcessor getStatusProcessor() {
		return statusProcessor;
	}

	public void setStatusProcessor(IStatusProcessor statusProcessor) {
		this.statusProcessor = statusProcessor;
	}

	public int getType() {
		return type;
	}

	/**
	 * The order matters: the message context is replaced and the listener told before before runs,
	 * so messages from parsing land in the new context.
	 */
	public void execute(int type, IExecuteListener executeListener) {
		this.type = type;

		messageProcessor.setExecuteContext(new ExecuteContext());
		this.executeListener = executeListener;
		
		if (executeListener != null) {
			executeListener.beforeExecuting();
		}

		boolean pass = before();

		if (pass) {
			if (executeListener != null) {
				executeListener.afterParse(workerExecuteItems);
			}
			worker.setExecuteItems(workerExecuteItems);

			doExecute();
		} else {
			after();
		}
	}

	protected abstract void doExecute();

	protected boolean before() {
		hasTransaction = session.isTransactionActive();

		success = false;
		stop = false;
		selectionBegin = 0;
		workerExecuteItems = null;

		// The worker is created on the first run and reset on each later one, so stop can reach it
		// between runs.
		if (worker == null) {
			worker = new SQLExecutorWorker(this);
		} else {
			worker.reset();
		}

		// Commit and rollback need no document text, so they return before the blank-document
		// check.
		if (type == EXECUTE_COMMIT || type == EXECUTE_ROLLBACK) {
			// 提交和回滚单独处理，不处理sql语句
			workerExecuteItems = new ArrayList<ExecuteItem>();
			workerExecuteItems.add(type == EXECUTE_COMMIT ? ExecuteItem.COMMIT
					: ExecuteItem.ROLLBACK);

			return true;
		}

		// A blank document reports MESSAGE_NO_SQL and returns false, which makes execute call
		// after directly.
		if (StringUtil.isEmpty(sqlDocument.getText().trim())) {
			messageProcessor.error(null, IMessageProcessor.MESSAGE_NO_SQL);

			return false;
		}

		String sql = sqlDocument.getSelectionText();
		if (StringUtil.isEmpty(sql)) {
			sql = sqlDocument.getText(); // 没有选择，则默认执行所有的SQL语句
		} else {
			// Parsed offsets are relative to the parsed text, so selectionBegin shifts them into
			// the document: a selection from 40 to 60 with a statement at lexer offset 5 gives
			// startOffset 45.
			IDocument.Point p = sqlDocument.getSelection();
			selectionBegin = Math.min(p.x, p.y);
			// A step parses the whole document with no shift and later uses the selection start
			// only as the cursor position.
			if (type == EXECUTE_STEP) {
				sql = sqlDocument.getText();
				selectionBegin = 0;
			}
		}

		List<ExecuteItem> parsedExecuteItems = null; // 解析以后的执行项

		IDocument.Point tp = sqlDocument.getSelection();
		// The cache compares this with the first cached item's startOffset.
		int sqlBegin = Math.min(tp.x, tp.y);

		// 缓存了,直接取缓存
		if (!sqlExecutorCache.isChanged(type, sql, sqlBegin)) {
			parsedExecuteItems = sqlExecutorCache.parsedExecuteItems;
		} else {
			parsedExecuteItems = parse(sql, sqlDocument.getLineDelimiter(),
					null);
		}

		// parse gives null when the lexer finds no statement or throws.
		if (parsedExecuteItems == null) {
			messageProcessor.error(null, IMessageProcessor.MESSAGE_NO_SQL);
			return false;
		}

		sqlExecutorCache.sql = sql;
		sqlExecutorCache.type = type;
		sqlExecutorCache.parsedExecuteItems = parsedExecuteItems;

		if (type == EXECUTE_STEP) {
			IDocument.Point p = sqlDocument.getSelection();

			selectionBegin = Math.min(p.x, p.y);
			// Takes the first item whose range contains the cursor, both ends included: with items
			// at 0 to 10 and 12 to 20, cursor 10 picks the first item and cursor 11 picks none,
			// giving MESSAGE_CURSOR_INVALID.
			for (ExecuteItem executeItem : parsedExecuteItems) {
				if (selectionBegin >= executeItem.startOffset
						&& selectionBegin <= executeItem.endOffset) {
					workerExecuteItems = new ArrayList<ExecuteItem>();
					workerExecuteItems.add(executeItem);

					break;
				}
			}
			
			if (workerExecuteItems == null) {
				messageProcessor.error(null, IMessageProcessor.MESSAGE_CURSOR_INVALID); // 光标不在有效的SQL语句上
				
				return false;
			}

			// A step returns before spooling and messageProcessor.begin, so neither sees it.
			return true;
		}
		
		workerExecuteItems = parsedExecuteItems;
		
		if (spoolProcessor != null) {
			spoolProcessor.writeExecuteItems(workerExecuteItems);
		}

		// begin receives the number of statements to be run.
		messageProcessor.begin(workerExecuteItems.size());

		return true;
	}

	/**
	 * 解析SQL得到执行项列表
	 */
	public List<ExecuteItem> parse(String sql, String lineSeparator,
			ExecuteItem parentExecuteItem) {
		return parse(new StringReader(sql), parentExecuteItem);
	}

	/**
	 * 解析SQL得到执行项列表
	 */
	public List<ExecuteItem> parse(Reader reader, ExecuteItem parentExecuteItem) {

		int sqlCount = 0;

		SQLLexer lexer = new SQLLexer();

		try {
			lexer.parse(reader);

			sqlCount = lexer.getSqlCount(); // 得到执行的SQL语句数目
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			sqlCount = 0;
		}

		// Zero statements, including after a lexer exception, yields null rather than an empty
		// list.
		if (sqlCount == 0) {
			return null;
		}

		List<String> sqls = lexer.getSqls();
		List<SQLLexer.SqlPosition> sqlPositions = lexer.getSqlPositions();
		List<ExecuteItem> executeItems = new ArrayList<ExecuteItem>();
		
		int num = 0;
		for (String sql : sqls) {
			SQLLexer.SqlPosition sqlPosition = sqlPositions.get(num);
			ExecuteItem executeItem = new ExecuteItem();
			executeItem.sql = processSql(sql);
			// The index is 1-based; afterInner uses it directly as the list position of the
			// following item.
			executeItem.index = (num + 1);
			executeItem.parent = parentExecuteItem;
			// Items parsed under a parent take the parent's offsets, so any selection made from a
			// child covers the parent's whole range.
			executeItem.startOffset = parentExecuteItem != null ? parentExecuteItem.startOffset
					: selectionBegin + sqlPosition.startOffset;
			executeItem.endOffset = parentExecuteItem != null ? parentExecuteItem.endOffset
					: selectionBegin + sqlPosition.endOffset;
			executeItems.add(executeItem);
			
			num++;
		}
		
		return executeItems;
	}

	/**
	 * 异步解析SQL得到执行项列表，一旦解析出一条执行项，就将其加入到队列中，继续解析，而不是解析完成后再加入
	 */
	public BlockingQueue<ExecuteItem> asyncParse(final Reader reader,
			final ExecuteItem parentExecuteItem) {
		// The queue holds at most 100 items, so put blocks the lexer thread whenever the consumer
		// falls that far behind.
		final BlockingQueue<ExecuteItem> executeItems = new LinkedBlockingQueue<ExecuteItem>(
				100);

		final SQLLexer lexer = new SQLLexer();
		// Incremental mode with this listener delivers each statement as soon as it is recognised,
		// while parsing continues.
		lexer.setIncrement(true);
		lexer.setSqlLexerListener(new SQLLexer.SQLLexerListener() {
			int num = 0;

			@Override
			public void sqlStatementFound(String sql, SQLLexer.SqlPosition sqlPosition) {
				try {
					// On stop the thread interrupts itself and throws, which ends lexer.parse; run
					// treats the ServiceException as a cancel.
					if (stop) {

						Thread.currentThread().interrupt();

						throw new ServiceException();
					}

					ExecuteItem executeItem = new ExecuteItem();

					// The statement's trailing semicolon is dropped here; parse keeps it.
					if (sql.charAt(sql.length() - 1) == ';') {
						sql = sql.substring(0, sql.length() - 1);
					}
					
					executeItem.sql = processSql(sql);
					executeItem.index = (num + 1);
					executeItem.parent = parentExecuteItem;
					executeItem.startOffset = parentExecuteItem != null ? parentExecuteItem.startOffset
							: selectionBegin + sqlPosition.startOffset;
					executeItem.endOffset = parentExecuteItem != null ? parentExecuteItem.endOffset
							: selectionBegin + sqlPosition.endOffset;

					try {
						executeItems.put(executeItem);
					} catch (InterruptedException e) {
					}

					num++;
				} finally {
					// Clearing the position list after each statement keeps it from growing over a
					// long script; num tracks the index instead.
					lexer.getSqlPositions().clear();
				}
			}

			@Override
			public void parseEnd() {

			}
		});

		// Parsing runs on its own thread and the queue is returned at once, so consumers take
		// items while the lexer is still reading.
		Thread t = new Thread() {
			@Override
			public void run() {
				Thread.currentThread().setName("DM_LEXER");

				try {
					lexer.parse(reader);
				} catch (ServiceException e) {
					System.out.println("parse is cancel");
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				} finally {
					// 放入一个空执行项，表示解析结束
					try {
						// An ExecuteItem with no sql marks the end of the queue. It is put in
						// finally, so consumers also get it after an error or cancel; the
						// interrupt that a cancel set is cleared first, or put would refuse it.
						Thread.interrupted();
						executeItems.put(new ExecuteItem());
					} catch (InterruptedException e) {
					}
				}
			}
		};

		t.start();

		return executeItems;
	}

	/**
	 * The listener is notified even when afterInner returns early.
	 */
	public void after() {
		afterInner();

		if (executeListener != null) {
			executeListener.afterExecuting(success);
		}
	}

	private void afterInner() {
		// After shutdown nothing is reported through the message processor.
		if (shutdown) {
			return;
		}

		if (stop) {
			messageProcessor.canceled();
		}

		if (workerExecuteItems == null) {
			messageProcessor.showMessage();
			return;
		}

		if (type == EXECUTE_COMMIT || type == EXECUTE_ROLLBACK) {
			// 提交和回滚单独处理，结果直接通过messageProcessor输出

			// 等待结果
			ExecuteResult executeResult = waitForFinish();

			// A missing result counts as success here, whereas a step counts it as failure.
			success = executeResult == null || executeResult.isSuccessful();
			messageProcessor.showMessage();
			return;
		} else if (type == EXECUTE_STEP) {
			// 等待结果
			ExecuteResult executeResult = waitForFinish();

			success = executeResult != null && executeResult.isSuccessful();

			// On failure the failing statement is selected. Otherwise the selection moves to the
			// next statement, wrapping to the first after the last. With 3 items, index 3 selects
			// item 0. A step stopped before it ran has no result and moves nothing.
			if (executeResult == null) {
				messageProcessor.showMessage();
			} else if (!success && !continueWhenError) {
				sqlDocument.setSelection(executeResult.getExecuteItem().startOffset, executeResult.getExecuteItem().endOffset);

				messageProcessor.showMessage();
			} else {
				// The cached list is the one before stored for this run, so the index lines up
				// with the parsed statements.
				int sqlCount = sqlExecutorCache.parsedExecuteItems.size();
				ExecuteItem nextExecuteItem = null;
				int sqlIndex = executeResult.getExecuteItem().index;
				if (sqlIndex < sqlCount) {
					nextExecuteItem = sqlExecutorCache.parsedExecuteItems.get(sqlIndex);
				} else {
					nextExecuteItem = sqlExecutorCache.parsedExecuteItems.get(0);
				}
				sqlDocument.setSelection(nextExecuteItem.startOffset, nextExecuteItem.endOffset);
				
			}
		} else {
			// Success needs at least one success and no failure: 3 succeeded and 0 failed gives
			// true, 0 and 0 gives false, 2 and 1 gives false.
			int successCount = worker.getSuccessCount();
			int failCount = worker.getFailCount();
			success = failCount == 0 && successCount > 0;

			if (successCount == 0) {
				messageProcessor.showMessage();
			}
			
			messageProcessor.end(successCount, failCount);
		}

		// A transaction that appeared during the run when no statement succeeded is marked
		// inactive.
		if (!hasTransaction && session.isTransactionActive()) {
			// 执行前没有事务，执行后出现了事务，但没有成功执行的语句，则认为没有活动事务
			if (worker.getTotalSuccessCount() == 0) {
				session.setTransactionActive(false);
			}
		}
	}

	public abstract ExecuteResult waitForFinish();

	public void stop() {
		// Repeated calls do nothing; worker is null before the first execute.
		if (stop) {
			return;
		}

		stop = true;
		if (worker != null) {
			worker.stop();
		}
	}

	public boolean isStop() {
		return stop;
	}

	public void shutdown() {
		// The flag is set before stop so a pending afterInner reports nothing.
		shutdown = true;
		stop();
	}

	/**
	 * Strips leading and trailing spaces and line breaks. Null or empty input is returned
	 * unchanged, and blank input gives an empty string.
	 */
	private String processSql(String sql) {
		if (sql == null || sql.length() == 0) {
			return sql;
		}

		String newSql = sql.trim();
		if (newSql.length() == 0) {
			return newSql;
		}
		int lineSeparatorLength = SystemUtil.LINE_SEPARATOR.length();
		while (newSql.charAt(0) == '\r' || newSql.charAt(0) == '\n'
				|| newSql.charAt(0) == ' ') {
			newSql = newSql.substring(1);
		}

		while (newSql.startsWith(SystemUtil.LINE_SEPARATOR)) {
			newSql = newSql.substring(lineSeparatorLength);
		}

		while (newSql.endsWith(SystemUtil.LINE_SEPARATOR)) {
			newSql = newSql.substring(0, newSql.length() - lineSeparatorLength);
		}

		while (newSql.charAt(newSql.length() - 1) == '\r'
				|| newSql.charAt(newSql.length() - 1) == '\n'
				|| newSql.charAt(newSql.length() - 1) == ' ') {
			newSql = newSql.substring(0, newSql.length() - 1);
		}

		return newSql;
	}

	public void setSpoolProcessor(ISpoolProcessor spoolProcessor) {
		this.spoolProcessor = spoolProcessor;
	}

}
