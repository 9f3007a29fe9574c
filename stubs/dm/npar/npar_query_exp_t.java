/*
 * Stand-in for the SQL parser library (dm.*): the parse-tree node of a query (SELECT list, FROM list, ...).
 */
package dm.npar;

import dm.OMG;
import dm.dm_lst_t;

/**
 * A query; the select list and the FROM list have it as parent.
 */
public class npar_query_exp_t extends OMG {

	/**
	 * The FROM list, null when the query has no FROM clause.
	 */
	public dm_lst_t from_clause_null;

	public npar_query_exp_t(dm_lst_t select_item_list, dm_lst_t from_clause_null) {
		this.from_clause_null = from_clause_null;
		select_item_list.setParentObj(this);
		if (from_clause_null != null) {
			from_clause_null.setParentObj(this);
		}
	}
}
