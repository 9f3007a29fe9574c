/*
 * Stand-in for the SQL parser library (dm.*): the parse-tree node of one item of a select list.
 */
package dm.npar;

import dm.OMG;

/**
 * A select item: its expression (or "*") and alias.
 */
public class npar_select_item_t extends OMG {

	public Object exp;

	public npar_alias_t alias_name;

	public npar_select_item_t(Object exp, npar_alias_t alias_name) {
		this.exp = exp;
		this.alias_name = alias_name;
		if (alias_name != null) {
			alias_name.setParentObj(this);
		}
	}

	@Override
	public String toString() {
		return alias_name == null ? String.valueOf(exp) : exp + " " + alias_name; //$NON-NLS-1$
	}
}
