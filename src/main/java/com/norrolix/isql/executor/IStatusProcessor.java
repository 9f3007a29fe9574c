package com.norrolix.isql.executor;

/**
 * 状态处理：执行器报告每个执行项的执行状态。
 */
public interface IStatusProcessor {

	/**
	 * 开始执行某个执行项
	 */
	void executing(ExecuteItem executeItem);

	/**
	 * 执行项执行失败
	 */
	void failed(ExecuteItem executeItem);

	/**
	 * 执行结束
	 */
	void finished();
}
