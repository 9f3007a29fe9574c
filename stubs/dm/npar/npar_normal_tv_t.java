/*
 * Stand-in for the SQL parser library (dm.*): the parse-tree node of a plain FROM element (a table, view or
 * derived table with its alias).
 */
package dm.npar;

import dm.OMG;

/**
 * A table or view ({@link #full_tv_name}) or a derived table ({@link #derived_table}), with its alias.
 */
public class npar_normal_tv_t extends OMG {

	public npar_full_tv_name_t full_tv_name;

	public npar_select_stmt_t derived_table;

	public npar_alias_t alias_name;

	public npar_normal_tv_t(npar_full_tv_name_t full_tv_name, npar_select_stmt_t derived_table, npar_alias_t alias_name) {
		this.full_tv_name = full_tv_name;
		this.derived_table = derived_table;
		this.alias_name = alias_name;
		for (OMG child : new OMG[] { full_tv_name, derived_table, alias_name }) {
			if (child != null) {
				child.setParentObj(this);
			}
		}
	}
}
