/*
 * Takes an execution result from the SQL executor and shows it in the editor by running itself on
 * the SWT display thread through syncExec. process stores the result and clears any earlier
 * exception, and then run branches on the result's type. An Integer becomes an affected-rows
 * message. A single SQLResultSet has its column sizes normalized and becomes result tab 0. An
 * Iterator of SQLProcedure entries yields print text, numbered result tabs, summed update counts
 * or OUT values. Explain-plan and autotrace text are added afterwards, and a RuntimeException
 * caught on the UI thread is rethrown by process on the caller's thread.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLProcedure;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.executor.ExecuteResult;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.isql.executor.IResultProcessor;
import com.norrolix.isql.executor.SQLExecutor;

import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.widgets.Display;

public class ResultProcessor implements IResultProcessor ,Runnable{

	private Display display;
	private SqlEditor sqlEditor;
	/**
	 * process hands these to run through fields; syncExec blocks until run finishes, so each call
	 * reads its own result and exception.
	 */
	private ExecuteResult executeResult;
	private RuntimeException exception;
	
	public ResultProcessor(SqlEditor sqlEditor){
		this.sqlEditor = sqlEditor;
		// The display is captured once, so later calls from any thread can move their work onto
		// the UI thread.
		this.display = sqlEditor.getSqlTextViewer().getTextWidget().getShell().getDisplay();
	}
	
	public SqlEditor getSqlEditor() {
		return sqlEditor;
	}

	public void process(ExecuteResult executeResult) {
		// With no result, no plan and no trace there is nothing to show, and run is never
		// scheduled.
		if(executeResult == null || (executeResult.getResult() == null && executeResult.getExplainPlan() == null && executeResult.getAutoTrace() == null)){
			return;
		}
		this.executeResult = executeResult;
		// Cleared first so that a failure left over from an earlier call is not rethrown for this
		// one.
		this.exception = null;
		// Blocks until run has completed, so exception is already set, if it is set at all, when
		// the check below runs.
		display.syncExec(this);
		if(exception != null){
			throw exception;
		}
	}

	public void run() {
		try{
			Object result = executeResult.getResult();
			if(result != null){
				if(result instanceof Integer){
					String sql = executeResult.getExecuteItem().sql;
					// COMMIT and ROLLBACK return a count too but get no affected-rows message; the
					// match ignores case but not surrounding whitespace.
					if(!sql.equalsIgnoreCase("commit") && !sql.equalsIgnoreCase("rollback")){
						sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), IMessageProcessor.MESSAGE_AFFECTED, result);
					}
					// With more than one tab the last one is selected, e.g. 3 tabs selects index
					// 2; otherwise index 0 is selected.
					int count = sqlEditor.getResultTabFolder().getItemCount();
					if(count > 1) {
						sqlEditor.getResultTabFolder().setSelection(count - 1);
					} else {
						sqlEditor.getResultTabFolder().setSelection(0);
					}
				} else if(result instanceof SQLResultSet){
					int executeType = SqlEngine.getSQLExecutor(sqlEditor).getType();
					SQLResultSet sqlResultSet = (SQLResultSet)result;
					int scale;
					int[] sizeScale;
					for(SQLColumn column : sqlResultSet.getColumns()) {
						// CLASS类型的列scale按0处理
						if(column.getTypeName().toUpperCase().startsWith("CLASS")) {
							scale = 0;
						} else {
							scale = column.getScale();
						}
						// getSizeScale returns size then scale, and both replace the
						// driver-reported values on the column.
						sizeScale = SQLUtil.getSizeScale(column.getTypeName(), column.getSize(), scale);
						column.setSize(sizeScale[0]);
						column.setScale(sizeScale[1]);
					}
					sqlResultSet.setSql(executeResult.getSql());
					// A single result set always gets id 0. It loads asynchronously unless the
					// executor type is EXECUTE_BULK.
					addResultSet(sqlResultSet, 0, executeResult.getElapsedTime(), executeType != SQLExecutor.EXECUTE_BULK);
				} else if(result instanceof Iterator){
					Iterator<?> iterator = (Iterator<?>)result;
					boolean hasShowPrintMessage = false;
					long updateTotalCount = 0;
					int resultSetCount = 0;
					SQLResultSet sqlResultSet = null;
					while(iterator.hasNext()){
						SQLProcedure sqlProcedure = (SQLProcedure)iterator.next();
						// Only the first procedure entry's print message is shown; later entries'
						// messages are ignored.
						if(!hasShowPrintMessage){
							hasShowPrintMessage = true;
							String printMessage = sqlProcedure.getPrintMessage();
							if(printMessage != null){
								sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), printMessage);
							}
						}
						sqlResultSet = (SQLResultSet)sqlProcedure.getResult();
						int updateCount = sqlProcedure.getUpdateCount();
						if(sqlResultSet != null){
							// Result sets here are numbered from 1 in iteration order and always
							// load asynchronously.
							resultSetCount ++;
							addResultSet(sqlResultSet, resultSetCount, executeResult.getElapsedTime(), true);
						} else if(updateCount >= 0){
							updateTotalCount += updateCount;
						} else {
							Map<String, Object> outValues = sqlProcedure.getOutValues();
							if(outValues != null){
								StringBuilder buffer = new StringBuilder();
								for(String key : outValues.keySet()){
									// Each OUT value is written as key:value on its own line.
									buffer.append(key + ":" + outValues.get(key) + SystemUtil.LINE_SEPARATOR);
								}
								sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), buffer.toString());
								sqlEditor.getResultTabFolder().setSelection(0);
							}
						}
					}
					// 显示执行结果
					if(updateTotalCount > 10000L) {
						sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), IMessageProcessor.MESSAGE_AFFECTED_LIMIT, 10000L);
					} else {
						sqlEditor.getMessageProcessor().result(executeResult.getExecuteItem(), IMessageProcessor.MESSAGE_AFFECTED, updateTotalCount);
					}
					int count = sqlEditor.getResultTabFolder().getItemCount();
					if(count > 1) {
						sqlEditor.getResultTabFolder().setSelection(count - 1);
					} else {
						sqlEditor.getResultTabFolder().setSelection(0);
					}
				}
			}
			String explainPlan = executeResult.getExplainPlan();
			if(explainPlan != null) {
				sqlEditor.getResultTabFolder().addExplainPlan(explainPlan);
			}
			String autoTrace = executeResult.getAutoTrace();
			if(autoTrace != null) {
				sqlEditor.getResultTabFolder().addAutoTrace(autoTrace);
			}
		}catch(RuntimeException ex){
			// The exception is stored rather than thrown so that process can rethrow it on the
			// calling thread after syncExec returns.
			this.exception = ex;
		}
	}
	
	/**
	 * Every result tab gets the same localized title; id, elapsed time and the async flag are
	 * passed through unchanged.
	 */
	private void addResultSet(SQLResultSet resultSet, int id, long elapsedTime, boolean async){
		this.sqlEditor.getResultTabFolder().addResult(Messages.getMessage("isql.editor.result_processor.result_set"), resultSet, id, elapsedTime, async);
	}	
}
