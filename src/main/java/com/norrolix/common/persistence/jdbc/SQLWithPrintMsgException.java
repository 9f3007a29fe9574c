/*
 * An SQLException that copies the message, SQL state and error code from the wrapped exception and
 * carries the server's print output alongside it.
 */
package com.norrolix.common.persistence.jdbc;

import java.sql.SQLException;

/**
 * 带打印输出的SQL异常：语句失败前服务器已产生的PRINT输出随错误一起显示
 */
public class SQLWithPrintMsgException extends SQLException {

	private static final long serialVersionUID = 1L;

	private String printMsg;

	/**
	 * @param cause 原始SQL异常，消息、状态和错误码取自它
	 * @param printMsg 打印输出
	 */
	public SQLWithPrintMsgException(SQLException cause, String printMsg) {
		super(cause.getMessage(), cause.getSQLState(), cause.getErrorCode(), cause);
		this.printMsg = printMsg;
	}

	/**
	 * 获取打印输出
	 * @return 打印输出
	 */
	public String getPrintMsg() {
		return printMsg;
	}
}
