package com.norrolix.tool.preference;

import com.norrolix.common.persistence.session.Session;

/**
 * 工具的显示选项。
 */
public class ToolPreference {
	/**
	 * 空值（NULL）的显示文本
	 */
	public static final String NULL_DISPLAY = "<NULL>"; //$NON-NLS-1$

	private ToolPreference() {
	}

	/**
	 * 获取会话中空值的显示文本，所有会话相同。
	 * @param session 会话
	 * @return 空值的显示文本
	 */
	public static String getNullDisplay(Session session) {
		return NULL_DISPLAY;
	}
}
