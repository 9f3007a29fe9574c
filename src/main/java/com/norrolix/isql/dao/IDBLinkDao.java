package com.norrolix.isql.dao;

import java.util.List;

/**
 * 数据库链接的数据访问
 */
public interface IDBLinkDao {

	/**
	 * 获取链接名：全局链接为名称，模式链接为"模式.名称"
	 * @return 链接名列表
	 */
	List<String> getLinkNames();
}
