package com.norrolix.common.log;

/**
 * Hands out the logger of a class.
 */
public class LogFactory {

	private LogFactory() {
	}

	/**
	 * @param clazz 类
	 * @return the logger named after the class
	 */
	public static Log getLog(Class<?> clazz) {
		return new Log(clazz.getName());
	}
}
