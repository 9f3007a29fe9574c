/*
 * Stand-in for the SQL parser library (dm.*): the parse-tree node of an alias (alias_option).
 */
package dm.npar;

import dm.OMG;

/**
 * An alias; its text is the bare name in catalog form.
 */
public class npar_alias_t extends OMG {

	public String name;

	public npar_alias_t(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
