/*
 * Holds the log entry of the running statement, shared across ExecuteLog calls.
 */
package com.norrolix.isql.executor;

/**
 * 一次执行的上下文，ExecuteLog用它把一次执行中的各条日志关联起来。
 */
public class ExecuteContext {

	ExecuteLog.LogItem currentLogItem; // 当前执行项的日志
}
