package com.norrolix.common.persistence.session;

/**
 * 会话打开、关闭的通知
 */
public interface ISessionListener {

	/**
	 * 会话已打开
	 * @param session 会话
	 */
	void sessionOpened(Session session);

	/**
	 * 会话已关闭
	 * @param session 会话
	 */
	void sessionClosed(Session session);
}
