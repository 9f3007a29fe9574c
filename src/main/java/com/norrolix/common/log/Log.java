package com.norrolix.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger of the program (java.util.logging underneath).
 */
public class Log {

	private final Logger logger;

	Log(String name) {
		this.logger = Logger.getLogger(name);
	}

	/**
	 * Logs an error with its cause.
	 * @param message 信息
	 * @param t 异常
	 */
	public void error(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
}
