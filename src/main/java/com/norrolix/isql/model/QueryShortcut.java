/*
 * One static map from shortcut digit to statement text, shared by every user of the class.
 */
package com.norrolix.isql.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询快捷键：键0到9对应Alt+Shift+0到Alt+Shift+9，值为要执行的语句
 */
public class QueryShortcut {

	public static Map<Integer, String> queryShortcutMap = new HashMap<Integer, String>();
}
