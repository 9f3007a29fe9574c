/*
 * Read-only record of one result from a procedure call or statement block. It carries a result
 * set, an update count, output parameter values and print output, any of which may be absent.
 */
package com.norrolix.common.persistence.model;

import java.util.Map;

/**
 * 过程调用或语句块产生的多个结果之一：一个结果集、一个影响行数或输出参数值
 */
public class SQLProcedure {

	/**
	 * getResult returns Object, so the value must be cast to SQLResultSet before use.
	 */
	private Object result; // SQLResultSet，没有结果集时为null
	private int updateCount; // 影响行数，不适用时为-1
	private Map<String, Object> outValues; // 输出参数名和值
	private String printMessage; // 打印输出

	/**
	 * @param result 结果集，可为null
	 * @param updateCount 影响行数，不适用时为-1
	 * @param outValues 输出参数值，可为null
	 * @param printMessage 打印输出，可为null
	 */
	public SQLProcedure(SQLResultSet result, int updateCount, Map<String, Object> outValues, String printMessage) {
		this.result = result;
		this.updateCount = updateCount;
		this.outValues = outValues;
		this.printMessage = printMessage;
	}

	public Object getResult() {
		return result;
	}

	public int getUpdateCount() {
		return updateCount;
	}

	public Map<String, Object> getOutValues() {
		return outValues;
	}

	public String getPrintMessage() {
		return printMessage;
	}
}
