/*
 * Stand-in for the SQL parser library (plsql.*): helpers over parse-tree values.
 */
package plsql;

import dm.dm_lst_node_t;
import dm.dm_lst_t;

import java.util.ArrayList;
import java.util.List;

public class ParseUtil {

	/**
	 * Splits a qualified name into schema and object name, in catalog form (the lexer has already folded
	 * unquoted names to upper case and unquoted the quoted ones).
	 * 
	 * @param qualifiedName the parts of a dotted name
	 * @return {schema or null, name}; of three or more parts the last two
	 */
	public static String[] extractFullName(dm_lst_t qualifiedName) {
		List<String> parts = new ArrayList<String>();
		for (dm_lst_node_t node = (dm_lst_node_t) qualifiedName.start; node != null; node = (dm_lst_node_t) node.next) {
			parts.add(String.valueOf(node.data));
		}
		int n = parts.size();
		return new String[] { n > 1 ? parts.get(n - 2) : null, n > 0 ? parts.get(n - 1) : null };
	}
}
