/*
 * Stand-in for the SQL parser library (dm.*): the parse-tree node of a table or view name (full_tv_name).
 */
package dm.npar;

import dm.OMG;
import dm.dm_lst_node_t;
import dm.dm_lst_t;

/**
 * A table or view name; its parts are in {@link #qualified_name}.
 */
public class npar_full_tv_name_t extends OMG {

	public dm_lst_t qualified_name;

	public npar_full_tv_name_t(dm_lst_t qualified_name) {
		this.qualified_name = qualified_name;
		qualified_name.setParentObj(this);
	}

	@Override
	public String toString() {
		StringBuilder text = new StringBuilder();
		for (dm_lst_node_t node = (dm_lst_node_t) qualified_name.start; node != null; node = (dm_lst_node_t) node.next) {
			text.append(text.length() > 0 ? "." : "").append(node.data); //$NON-NLS-1$
		}
		return text.toString();
	}
}
