/*
 * Stand-in for the SQL parser library (dm.*): the semantic actions for the content assist. It builds the
 * parse tree (npar nodes, dm_lst_t lists), records the states entered at the end of the input and finds the
 * select item that holds the placeholder column.
 */
package dm.parse.assistant;

import dm.dm_lst_node_t;
import dm.dm_lst_t;
import dm.lpca.lpca_t;
import dm.npar.npar_alias_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_joined_table_t;
import dm.npar.npar_normal_tv_t;
import dm.npar.npar_query_exp_t;
import dm.npar.npar_select_item_t;
import dm.npar.npar_select_stmt_t;
import dm.parse.YYStack;
import dm.parse.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * Values by rule (a rule without an entry keeps its first value, an empty rule gives null).
 */
public class SqlAssistantNparHandler implements parse.Action {

	/**
	 * The placeholder column the content assist plants in a select list.
	 */
	public static final String TRIABLE_VALUE = "QWEASDZXC"; //$NON-NLS-1$

	private final parse parser;

	private final List<Integer> nextYystateList = new ArrayList<Integer>();

	private final lpca_t lpca = new lpca_t();

	/**
	 * A column reference ending in the placeholder was reduced and waits for its select item.
	 */
	private boolean triablePending;

	public SqlAssistantNparHandler(parse parser) {
		this.parser = parser;
		parser.setAction(this);
	}

	/**
	 * @return the states the parser passed through at the end of the input, in order
	 */
	public List<Integer> getNext_yystate_list() {
		return nextYystateList;
	}

	public YYStack getYystack() {
		return parser.getYystack();
	}

	public lpca_t getLpca() {
		return lpca;
	}

	@Override
	public void endState(int state) {
		nextYystateList.add(state);
	}

	@Override
	public Object reduce(String lhs, String[] rhs, Object[] values, int start, int end) {
		int len = values.length;
		switch (lhs) {
		case "qualified_name": //$NON-NLS-1$
		case "select_item_list": //$NON-NLS-1$
			return addToList(values, false);
		case "from_tv_list": //$NON-NLS-1$
			return addToList(values, true);
		case "full_tv_name": //$NON-NLS-1$
			return new npar_full_tv_name_t((dm_lst_t) values[0]);
		case "alias_option": //$NON-NLS-1$
			return len == 0 ? null : new npar_alias_t((String) values[len - 1]);
		case "normal_tv": //$NON-NLS-1$
			return values[0] instanceof npar_full_tv_name_t
					? new npar_normal_tv_t((npar_full_tv_name_t) values[0], null, (npar_alias_t) values[1])
					: new npar_normal_tv_t(null, (npar_select_stmt_t) values[0], (npar_alias_t) values[1]);
		case "from_tv": //$NON-NLS-1$
			dm_lst_node_t node = new dm_lst_node_t(values[0]);
			node.adoptData();
			return node;
		case "joined_table": //$NON-NLS-1$
			return new npar_joined_table_t((dm_lst_node_t) values[0], (dm_lst_node_t) values[5]);
		case "from_clause_null": //$NON-NLS-1$
			return len == 0 ? null : values[1];
		case "full_column_name": //$NON-NLS-1$
			StringBuilder name = new StringBuilder();
			for (Object part : values) {
				name.append(part);
			}
			triablePending |= TRIABLE_VALUE.equals(values[len - 1]);
			return name.toString();
		case "select_item": //$NON-NLS-1$
			npar_select_item_t item = new npar_select_item_t(len == 2 ? values[0] : values[len - 1],
					len == 2 ? (npar_alias_t) values[1] : null);
			if (triablePending && lpca.triable_select_item == null) {
				lpca.triable_select_item = new triable_select_item_t(item);
			}
			triablePending = false;
			return item;
		case "query_exp": //$NON-NLS-1$
			return new npar_query_exp_t((dm_lst_t) values[1], (dm_lst_t) values[2]);
		case "select_stmt": //$NON-NLS-1$
			return new npar_select_stmt_t((npar_query_exp_t) values[0], parser.getText(start, end));
		case "select_with_paran": //$NON-NLS-1$
			return values[1];
		default:
			return len == 0 ? null : values[0];
		}
	}

	/**
	 * "x : item" starts a list, "x : x ',' item" appends to it.
	 * 
	 * @param unwrap the item is a list node whose data is to be listed
	 */
	private dm_lst_t addToList(Object[] values, boolean unwrap) {
		dm_lst_t list = values.length == 1 ? new dm_lst_t() : (dm_lst_t) values[0];
		Object item = values[values.length - 1];
		list.addLast(unwrap ? ((dm_lst_node_t) item).data : item, true);
		return list;
	}
}
