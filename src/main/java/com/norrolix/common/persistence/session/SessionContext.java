/*
 * Keeps one Session per thread in a ThreadLocal, so currentSession only sees a value set earlier
 * on the same thread, and returns null if none was set.
 */
package com.norrolix.common.persistence.session;

/**
 * 当前线程的会话。DAO从这里取得连接，调用方在同一线程上先设置再取DAO。
 */
public class SessionContext {

	private static final ThreadLocal<Session> currentSession = new ThreadLocal<Session>();

	/**
	 * 设置当前线程的会话
	 * @param session 会话，可为null
	 */
	public static void setCurrentSession(Session session) {
		currentSession.set(session);
	}

	/**
	 * 获取当前线程的会话
	 * @return 会话，未设置时为null
	 */
	public static Session currentSession() {
		return currentSession.get();
	}
}
