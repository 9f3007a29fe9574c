/*
 * Carries the target of an INSERT or UPDATE that was found on the parser stack, so that columns
 * can be offered for it. NparTvObj reports a holder of this class as type 5.
 */
package com.norrolix.isql.editor.assistant.state.model;

import dm.npar.npar_alias_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_select_stmt_t;

/**
 * The target of an INSERT or UPDATE: a table or a subquery, with its alias.
 */
public class UpdateOrInsertTvObj {

	private npar_full_tv_name_t tvNameObj;

	/**
	 * The setters do not depend on each other, so setting this leaves the table name and alias as
	 * they are.
	 */
	private npar_select_stmt_t subQuery;

	private npar_alias_t aliasObj;

	public npar_full_tv_name_t getTvNameObj() {
		return tvNameObj;
	}

	public void setTvNameObj(npar_full_tv_name_t tvNameObj) {
		this.tvNameObj = tvNameObj;
	}

	public npar_select_stmt_t getSubQuery() {
		return subQuery;
	}

	public void setSubQuery(npar_select_stmt_t subQuery) {
		this.subQuery = subQuery;
	}

	public npar_alias_t getAliasObj() {
		return aliasObj;
	}

	public void setAliasObj(npar_alias_t aliasObj) {
		this.aliasObj = aliasObj;
	}
}
