package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.RealYYStack;
import com.norrolix.isql.editor.assistant.SqlAssistantUtil;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.state.model.NparTvObj;
import com.norrolix.isql.editor.assistant.state.model.ReqDataInfo;

import dm.dm_lst_node_t;
import dm.dm_lst_t;
import dm.lexer.NLex;
import dm.npar.npar_normal_tv_t;
import dm.npar.npar_query_exp_t;
import dm.parse.YYStack;
import dm.parse.assistant.SqlAssistantNparHandler;
import dm.parse.parse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An identifier after a qualifier ("t.", "sch."). Where columns are expected it offers the columns of the
 * table whose alias or name is the qualifier; elsewhere it asks the handler of the awaited context for the
 * qualifier's objects. Without a qualifier it offers nothing.
 */
public class id extends BaseState {

	/**
	 * 需要列名的上下文
	 */
	private static final List<String> COLUMN_CONTEXTS = Arrays.asList("select_item_list", "search_condition", //$NON-NLS-1$ //$NON-NLS-2$
			"join_condition", "group_null", "order_by", "merge_into_on_bool_exp"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	/**
	 * One part of a qualifier: a name (quoted or not) and its dot.
	 */
	private static final Pattern PART = Pattern.compile("(\"(?:[^\"]|\"\")*\"|[\\p{L}\\p{N}_$#]+)\\s*\\.\\s*"); //$NON-NLS-1$

	private static final Pattern QUALIFIER = Pattern.compile("(?:" + PART.pattern() + ")+$"); //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		return new ArrayList<ProposalInfo>();
	}

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack, String fullSql,
			String startPartSql, String endPartSql) {
		List<ProposalInfo> totalList = new ArrayList<>();
		String[] parentArr = getParentArr(startPartSql);
		RealYYStack realYYStack = getRealYYStack(yystack);
		ReqDataInfo reqDataInfo = parentArr.length > 0 ? getReqDataNextNonTerminalSymbol(realYYStack) : null;
		if (reqDataInfo == null) {
			return totalList;
		}
		String nextNonTerminalSymbol = reqDataInfo.getNonTerminalSymbol();
		if (!COLUMN_CONTEXTS.contains(nextNonTerminalSymbol)) {
			BaseState state = SqlAssistantUtil.stateMap.get(nextNonTerminalSymbol);
			if (state != null) {
				appendList(totalList, state.getSqlAssistantForId(sqlEditor, yystack, parentArr));
			}
			return totalList;
		}
		for (NparTvObj nparTvObj : getTvObjList(realYYStack, reqDataInfo, startPartSql, endPartSql)) {
			appendList(totalList, getProposalInfoList(sqlEditor, nparTvObj, false, parentArr[parentArr.length - 1]));
		}
		return totalList;
	}

	/**
	 * 取得光标前的限定名, e.g. "select s.t." gives {S, T}: names in catalog form (unquoted ones in upper case,
	 * quoted ones without their quotes)
	 */
	private String[] getParentArr(String startPartSql) {
		List<String> parentList = new ArrayList<String>();
		Matcher qualifier = QUALIFIER.matcher(startPartSql);
		if (qualifier.find()) {
			Matcher part = PART.matcher(qualifier.group());
			while (part.find()) {
				String name = part.group(1);
				parentList.add(name.startsWith("\"") ? name.substring(1, name.length() - 1).replace("\"\"", "\"") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						: name.toUpperCase());
			}
		}
		return parentList.toArray(new String[0]);
	}

	/**
	 * The tables in scope of a column context, found on the stack as exp finds them.
	 */
	private List<NparTvObj> getTvObjList(RealYYStack realYYStack, ReqDataInfo reqDataInfo, String startPartSql,
			String endPartSql) {
		List<NparTvObj> tvList = new ArrayList<NparTvObj>();
		List<Object> fromTvListObjList = new ArrayList<Object>();
		String nextNonTerminalSymbol = reqDataInfo.getNonTerminalSymbol();
		Object[] valueStack = realYYStack.getValueStack();
		if (nextNonTerminalSymbol.equals("join_condition")) { //$NON-NLS-1$
			for (npar_normal_tv_t normalTv : getJoinConditionTvList(realYYStack, reqDataInfo.getStateIndex())) {
				tvList.add(new NparTvObj(normalTv));
			}
		} else if (nextNonTerminalSymbol.equals("order_by")) { //$NON-NLS-1$
			Object queryExp = valueStack[reqDataInfo.getStateIndex()];
			if (queryExp instanceof npar_query_exp_t && ((npar_query_exp_t) queryExp).from_clause_null != null) {
				fromTvListObjList.add(((npar_query_exp_t) queryExp).from_clause_null);
			}
		} else if (nextNonTerminalSymbol.equals("select_item_list")) { //$NON-NLS-1$
			// the FROM clause follows the cursor: parse the statement again with a column in place
			String newSql = startPartSql + " " + TRIABLE_VALUE + (addCommaForTriableValue(endPartSql) ? " , " : " ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ endPartSql;
			parse np = new parse(new NLex(new StringReader(newSql)));
			SqlAssistantNparHandler sqlAssistantAction = new SqlAssistantNparHandler(np);
			try {
				np.parse();
			} catch (Exception e) {
			}
			getFromTvListForTriableSelectItem(sqlAssistantAction.getLpca().triable_select_item, fromTvListObjList);
		}
		for (int i = realYYStack.getSize() - 1; i >= 0; i--) {
			int state = realYYStack.getStateStack()[i];
			if (stateEquals(state, "from_clause_null . where_clause_null hierarchical_query_clause_null group_null having_null") //$NON-NLS-1$
					&& valueStack[i] != null) {
				addDmLstT(fromTvListObjList, valueStack[i]);
			} else if (stateEquals(state, "full_tv_name alias_option . KW_SET set_value_list update_from_clause_null where_current_option collect_into_rset_null return_into_obj_null") //$NON-NLS-1$
					|| stateEquals(state, "select_with_paran alias_option . KW_SET set_value_list update_from_clause_null where_current_option collect_into_rset_null return_into_obj_null")) { //$NON-NLS-1$
				tvList.add(new NparTvObj(getUpdateOrInsertTvObj(realYYStack, i)));
			} else if (stateEquals(state, "KW_DELETE $@XXX from_tag from_tv . where_current_option return_into_obj_null check_limit_option") //$NON-NLS-1$
					&& valueStack[i] instanceof dm_lst_node_t) {
				tvList.add(new NparTvObj(((dm_lst_node_t) valueStack[i]).data));
			}
		}
		for (Object fromTvListObj : fromTvListObjList) {
			tvList.addAll(getFromTvList((dm_lst_t) fromTvListObj));
		}
		return tvList;
	}
}
