/*
 * Single hand-off point where the worker passes each successful statement's or plan's
 * ExecuteResult.
 */
package com.norrolix.isql.executor;

/**
 * 结果处理：把一个执行项的结果交给界面。
 */
public interface IResultProcessor {

	void process(ExecuteResult executeResult);
}
