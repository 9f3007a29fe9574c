/*
 * Carries the outcome of one executed item from the worker to the result processor: the success
 * flag, the item, the SQL actually sent, the result object, optional plan and trace text, and the
 * elapsed time. Only the success flag is fixed at construction; everything else is set afterwards
 * and stays null or zero until then.
 */
package com.norrolix.isql.executor;

/**
 * 一个执行项的执行结果。结果为null、Integer(影响行数)、SQLResultSet(查询结果)或SQLProcedure的Iterator(多结果)。
 */
public class ExecuteResult {

	private boolean successful;
	private ExecuteItem executeItem;
	private Object result;
	/**
	 * This can differ from the item's sql after line-ending conversion or flashback rewriting.
	 */
	private String sql; // 实际执行的SQL
	private String explainPlan;
	private String autoTrace;
	private long elapsedTime; // 纳秒

	public ExecuteResult(boolean successful) {
		this.successful = successful;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public ExecuteItem getExecuteItem() {
		return executeItem;
	}

	public void setExecuteItem(ExecuteItem executeItem) {
		this.executeItem = executeItem;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getExplainPlan() {
		return explainPlan;
	}

	public void setExplainPlan(String explainPlan) {
		this.explainPlan = explainPlan;
	}

	public String getAutoTrace() {
		return autoTrace;
	}

	public void setAutoTrace(String autoTrace) {
		this.autoTrace = autoTrace;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
}
