package com.norrolix.isql.editor.assistant.state.model;

import dm.npar.npar_joined_table_t;
import dm.npar.npar_normal_tv_t;

/**
 * One table source of a statement: a plain table (type 1), a join (type 2) or the target of an INSERT or
 * UPDATE (type 5).
 */
public class NparTvObj {

	private Object tvObj;

	public NparTvObj(Object tvObj) {
		this.tvObj = tvObj;
	}

	/**
	 * 是否是from子句中的表对象
	 */
	public static boolean isTvObj(Object obj) {
		return obj instanceof npar_normal_tv_t || obj instanceof npar_joined_table_t;
	}

	/**
	 * @return 1 plain table, 2 join, 5 INSERT/UPDATE target, 0 anything else
	 */
	public int getType() {
		if (tvObj instanceof npar_normal_tv_t) {
			return 1;
		}
		if (tvObj instanceof npar_joined_table_t) {
			return 2;
		}
		return tvObj instanceof UpdateOrInsertTvObj ? 5 : 0;
	}

	public Object getTvObj() {
		return tvObj;
	}
}
