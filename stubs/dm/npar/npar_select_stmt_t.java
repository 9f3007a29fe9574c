/*
 * Stand-in for the SQL parser library (dm.*): the parse-tree node of a SELECT statement or subquery.
 */
package dm.npar;

import dm.OMG;

/**
 * A SELECT statement; its text is the SQL it was parsed from.
 */
public class npar_select_stmt_t extends OMG {

	public npar_query_exp_t query_exp;

	private String sql;

	public npar_select_stmt_t(npar_query_exp_t query_exp, String sql) {
		this.query_exp = query_exp;
		this.sql = sql;
		if (query_exp != null) {
			query_exp.setParentObj(this);
		}
	}

	@Override
	public String toString() {
		return sql;
	}
}
