package com.norrolix.common.persistence.session;

/**
 * 属于某个会话的对象（如导航树上的连接节点）
 */
public interface ISessionProvider {

	/**
	 * 获取所属会话
	 * @return 会话
	 */
	Session getSession();
}
