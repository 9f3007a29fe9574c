/*
 * Stand-in for the SQL parser library (dm.*): the parse-tree node of a join in a FROM list.
 */
package dm.npar;

import dm.OMG;
import dm.dm_lst_node_t;

/**
 * A join: the left operand {@link #from_tv} and the right operand {@link #from_tv2}, each a node whose data is
 * a plain table or another join.
 */
public class npar_joined_table_t extends OMG {

	public dm_lst_node_t from_tv;

	public dm_lst_node_t from_tv2;

	/**
	 * A further plain table of the join; this grammar has none.
	 */
	public npar_normal_tv_t normal_tv;

	public npar_joined_table_t(dm_lst_node_t from_tv, dm_lst_node_t from_tv2) {
		this.from_tv = from_tv;
		this.from_tv2 = from_tv2;
		from_tv.setParentObj(this);
		from_tv2.setParentObj(this);
	}
}
