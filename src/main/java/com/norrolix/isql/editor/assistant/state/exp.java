/*
 * Produces completion proposals inside an expression by reading the parser's state and value
 * stacks. The five-argument getSqlAssistant first asks which non-terminal is expected next. From
 * that answer it gathers table objects from INSERT, SELECT/WHERE, UPDATE, DELETE, JOIN or MERGE
 * context and turns each into column proposals through getProposalInfoList. For a select list it
 * reparses the SQL with a placeholder at the cursor so that the FROM clause after the cursor can
 * be reached. Apart from MERGE and the case with no pending symbol, function proposals are
 * appended at the end.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.RealYYStack;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.state.model.NparTvObj;
import com.norrolix.isql.editor.assistant.state.model.ReqDataInfo;
import com.norrolix.isql.editor.assistant.state.model.UpdateOrInsertTvObj;

import dm.dm_lst_node_t;
import dm.dm_lst_t;
import dm.lexer.NLex;
import dm.lpca.lpca_t;
import dm.npar.npar_alias_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_normal_tv_t;
import dm.parse.YYStack;
import dm.parse.assistant.SqlAssistantNparHandler;
import dm.parse.assistant.triable_select_item_t;
import dm.parse.parse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class exp extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		// This overload yields nothing, because proposals here need the SQL text that only the
		// five-argument overload receives.
		return new ArrayList<>();
	}

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack, String fullSql,
			String startPartSql, String endPartSql) {
		// All later stack lookups use this RealYYStack, except the MERGE branch, which reads
		// yystack directly.
		RealYYStack realYYStack = getRealYYStack(yystack);
		List<ProposalInfo> totalList = new ArrayList<>();

		// Without a pending non-terminal nothing can be proposed.
		ReqDataInfo reqDataInfo = getReqDataNextNonTerminalSymbol(realYYStack);
		if (reqDataInfo == null) {
			return totalList;
		}
		String nextNonTerminalSymbol = reqDataInfo.getNonTerminalSymbol();

		// For INSERT, the target table found at the pending state index supplies the columns, and
		// function proposals are still added at the end.
		if (nextNonTerminalSymbol.equals("insert_tail")) {
			UpdateOrInsertTvObj insertTvObj = getUpdateOrInsertTvObj(realYYStack, reqDataInfo.getStateIndex());
			NparTvObj nparTvObj = new NparTvObj(insertTvObj);
			totalList.addAll(getProposalInfoList(sqlEditor, nparTvObj, true));
		} else if ( // 找到有whrere表达式等相关的where_clause中的from_clause后面的from_tv_list的全部表对象
		nextNonTerminalSymbol.equals("search_condition") || nextNonTerminalSymbol.equals("group_null")
				|| nextNonTerminalSymbol.equals("select_item_list") || nextNonTerminalSymbol.equals("join_condition")
				|| nextNonTerminalSymbol.equals("full_column_list")) {
			// 用于记录匹配模式的stack状态
			int fromTvState = getState("from_clause_null . where_clause_null hierarchical_query_clause_null group_null having_null");
			int updateFromTvState = getState(
					"full_tv_name alias_option . KW_SET set_value_list update_from_clause_null where_current_option collect_into_rset_null return_into_obj_null");
			int updateFromSubQueryState = getState(
					"select_with_paran alias_option . KW_SET set_value_list update_from_clause_null where_current_option collect_into_rset_null return_into_obj_null");
			int deleteFromTvState = getState(
					"KW_DELETE $@XXX from_tag from_tv . where_current_option return_into_obj_null check_limit_option");
			int joinFromTvState = getState(
					"from_tv partition_out_join_null join_type . join_hint KW_JOIN from_tv partition_out_join_null qualified_joinspec");
			int intoTvState = getState("into_tag full_tv_name . alias_option insert_tail return_into_obj_null");

			// 记录类型为dm_lst_t的from_tv对象
			List<Object> fromTvListObjList = new ArrayList<>();
			List<UpdateOrInsertTvObj> updateFromTvList = new ArrayList<>();
			List<npar_normal_tv_t> deleteFromTvList = new ArrayList<>();
			List<npar_normal_tv_t> joinConditionTvList = new ArrayList<>();

			// 从stack中匹配相关的对象
			for (int i = realYYStack.getSize() - 1; i >= 0; i--) {
				int state = realYYStack.getStateStack()[i];
				if (state == fromTvState) {
					// 包含select, where子句的情况
					addDmLstT(fromTvListObjList, realYYStack.getValueStack()[i]);
				}
				if (state == intoTvState) {
					// 包含insert的情况
					UpdateOrInsertTvObj updateTvObj = getUpdateOrInsertTvObj(realYYStack, i + 1);
					updateFromTvList.add(updateTvObj);
				}
				// 包含update的情况，包含内部有多重update语句的情况
				if (nextNonTerminalSymbol.equals("search_condition")) {
					if (state == updateFromTvState) {
						// 包含update的情况，包含内部有多重update语句的情况
						UpdateOrInsertTvObj updateTvObj = getUpdateOrInsertTvObj(realYYStack, i);
						updateFromTvList.add(updateTvObj);
					} else if (state == updateFromSubQueryState) {
						// 包含update的情况，包含内部有多重update语句的情况
						UpdateOrInsertTvObj updateTvObj = getUpdateOrInsertTvObj(realYYStack, i);
						updateFromTvList.add(updateTvObj);
					} else if (state == deleteFromTvState) {
						// 包含delete的情况
						dm_lst_node_t fromTvNode = (dm_lst_node_t) realYYStack.getValueStack()[i];
						deleteFromTvList.add((npar_normal_tv_t) fromTvNode.data);
					}
				}
				if (nextNonTerminalSymbol.equals("join_condition")) {
					if (state == joinFromTvState) {
						// 如果是嵌套spjoin的情况，因为会经过少于完整sql的stack，so需要获取少于完整sql的stack单独一个元素dm_lst_t从而在后面提示
						// join_condition下的subtable嵌套的情况
						dm_lst_t lst_t = new dm_lst_t();
						// In the item "from_tv partition_out_join_null join_type .", from_tv sits
						// two slots below join_type. Its data is wrapped in a one-element dm_lst_t
						// so it is expanded like any FROM list below.
						lst_t.addLast(((dm_lst_node_t) realYYStack.getValueStack()[i - 2]).data, false);
						fromTvListObjList.add(lst_t);
					}
				}
			}

			if (nextNonTerminalSymbol.equals("join_condition")) {
				// from t1 join t2 on t1.
				List<npar_normal_tv_t> normalTvList = this.getJoinConditionTvList(realYYStack, reqDataInfo.getStateIndex());
				joinConditionTvList.addAll(normalTvList);
			}

			if (nextNonTerminalSymbol.equals("select_item_list")) {
				// 如果是 select xx. from 的情况，则需要凑齐sql体，重新解析一下
				String newSql = new StringBuilder(String.valueOf(startPartSql)).append(" ").append(TRIABLE_VALUE)
						.append(addCommaForTriableValue(endPartSql) ? " , " : " ").append(endPartSql).toString();

				NLex lex = new NLex(new StringReader(newSql));
				parse np = new parse(lex);
				SqlAssistantNparHandler sqlAssistantAction = new SqlAssistantNparHandler(np);
				// A parse failure does not stop proposals, because the handler's recorded LPCA and
				// stack are read afterwards either way.
				try {
					np.parse();
				} catch (Exception e) {
				}

				lpca_t lpca = sqlAssistantAction.getLpca();

				triable_select_item_t triableSelectItem = lpca.triable_select_item;

				getFromTvListForTriableSelectItem(triableSelectItem, fromTvListObjList);

				RealYYStack newRealYYStack = getRealYYStack(sqlAssistantAction.getYystack());
				// Every list on the reparsed stack whose first element is a table object is added
				// as one more FROM list.
				for (int i = 0; i < newRealYYStack.getSize(); i++) {
					if (newRealYYStack.getValueStack()[i] instanceof dm_lst_t) {
						dm_lst_t list = (dm_lst_t) newRealYYStack.getValueStack()[i];
						if (NparTvObj.isTvObj(((dm_lst_node_t) list.start).data)) {
							fromTvListObjList.add(list);
						}
					}
				}
			}

			// Each collected FROM list may expand into several tables, and every table adds its
			// own column proposals with no duplicates removed here.
			if (fromTvListObjList.size() > 0) {
				List<NparTvObj> normalTvList = new ArrayList<>();
				for (int i = 0; i < fromTvListObjList.size(); i++) {
					Object fromTvListObj = fromTvListObjList.get(i);
					normalTvList.addAll(getFromTvList((dm_lst_t) fromTvListObj));
				}

				NparTvObj nparTvObj = null;
				for (int i = 0; i < normalTvList.size(); i++) {
					nparTvObj = normalTvList.get(i);
					totalList.addAll(getProposalInfoList(sqlEditor, nparTvObj, true));
				}
			}

			if (updateFromTvList.size() > 0) {
				for (int i = 0; i < updateFromTvList.size(); i++) {
					UpdateOrInsertTvObj updateTvObj = updateFromTvList.get(i);
					NparTvObj nparTvObj = new NparTvObj(updateTvObj);
					totalList.addAll(getProposalInfoList(sqlEditor, nparTvObj, true));
				}
			}

			if (deleteFromTvList.size() > 0) {
				for (int i = 0; i < deleteFromTvList.size(); i++) {
					npar_normal_tv_t normalTv = deleteFromTvList.get(i);
					NparTvObj nparTvObj = new NparTvObj(normalTv);
					totalList.addAll(getProposalInfoList(sqlEditor, nparTvObj, true));
				}
			}

			if (joinConditionTvList.size() > 0) {
				for (int j = 0; j < joinConditionTvList.size(); j++) {
					NparTvObj nparTvObj = new NparTvObj(joinConditionTvList.get(j));
					totalList.addAll(getProposalInfoList(sqlEditor, nparTvObj, true));
				}
			}
		} else if (nextNonTerminalSymbol.equals("merge_into_on_bool_exp")) {
			// Scans every non-null value from index 0 upward. A full table name is paired with a
			// neighbouring alias if one is found, and a list node holding a normal table is
			// proposed without an alias.
			int valueIndex = -1;
			Object value;
			while ((valueIndex = findNotNullValueIndex(yystack, valueIndex + 1)) != -1) {
				value = yystack.valueAt(valueIndex);
				if (value instanceof npar_full_tv_name_t) {
					UpdateOrInsertTvObj updateTvObj = new UpdateOrInsertTvObj();
					updateTvObj.setTvNameObj((npar_full_tv_name_t) value);

					// The value found by searching from valueIndex - 1 is used as the alias only
					// when it is an npar_alias_t.
					int prevIndex = findNotNullValueIndex(yystack, valueIndex - 1);
					value = prevIndex != -1 ? (yystack.valueAt(prevIndex)) : null;
					if (value instanceof npar_alias_t) {
						updateTvObj.setAliasObj((npar_alias_t) value);
					}

					appendList(totalList, getProposalInfoList(sqlEditor, new NparTvObj(updateTvObj), true));
				} else if (value instanceof dm_lst_node_t) {
					if (((dm_lst_node_t) value).data instanceof npar_normal_tv_t) {
						npar_normal_tv_t normalTv = (npar_normal_tv_t) ((dm_lst_node_t) value).data;
						NparTvObj nparTvObj = new NparTvObj(normalTv);
						appendList(totalList, getProposalInfoList(sqlEditor, nparTvObj, true));
					}
				}
			}
			// MERGE returns here, so no function proposals follow.
			return totalList;
		}

		// Every other path that reaches here, including insert_tail and an unmatched symbol, also
		// gets function proposals.
		appendList(totalList, getFunctions(sqlEditor, null));
		return totalList;
	}
}
