/*
 * Proposes column names for the current parse state. In the STAT ... ON name( and CREATE INDEX ...
 * ON table( states, the first dm_lst_t on the stack names the object, and its columns are returned
 * at once. Otherwise every full table name or subquery on the stack, with its alias if one is
 * found, becomes a source of column proposals. After that come INSERT targets, UPDATE targets and
 * the database objects for three fixed codes.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.RealYYStack;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;
import com.norrolix.isql.editor.assistant.state.model.NparTvObj;
import com.norrolix.isql.editor.assistant.state.model.ReqDataInfo;
import com.norrolix.isql.editor.assistant.state.model.UpdateOrInsertTvObj;

import dm.dm_lst_t;
import dm.npar.npar_alias_t;
import dm.npar.npar_full_tv_name_t;
import dm.npar.npar_select_stmt_t;
import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

import plsql.ParseUtil;

public class full_column_name extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {

		int valueIndex = -1;
		List<ProposalInfo> totalList = new ArrayList<>();
		// STAT ... ON qualified_name(column_list)
		if (stateEquals(yystack.stateAt(0),
				"KW_STAT stat_para stat_size_null KW_ON qualified_name '(' . column_list ')' global_tag")) {
			Object value;
			while ((valueIndex = findNotNullValueIndex(yystack, valueIndex + 1)) != -1) {
				value = yystack.valueAt(valueIndex);
				if (value instanceof dm_lst_t) {
					// The first two parts of the extracted name are passed to getColumns.
					String[] fullName = ParseUtil.extractFullName(((dm_lst_t) value));
					appendList(totalList, getColumns(sqlEditor, fullName[0], fullName[1]));
					// Returning here skips all proposals further down; if no dm_lst_t is found,
					// the method falls through to them with the list still empty.
					return totalList;
				}
			}
		}
		// CREATE INDEX ... ON full_table_name(index_column_list)
		else if (stateEquals(yystack.stateAt(0),
				"create_tag replace_option partition_tag unique_tag KW_INDEX index_name KW_ON full_table_name '(' . index_column_list ')' bm_join_index_clause_null global_tag partition_clause storage_tag index_no_sort online_option_null")) {
			Object value;
			while ((valueIndex = findNotNullValueIndex(yystack, valueIndex + 1)) != -1) {
				value = yystack.valueAt(valueIndex);
				if (value instanceof dm_lst_t) {
					String[] fullName = ParseUtil.extractFullName(((dm_lst_t) value));
					appendList(totalList, getColumns(sqlEditor, fullName[0], fullName[1]));
					return totalList;
				}
			}

		// 在栈中查找
		} else {
			Object value;
			// Scans non-null values from index 0 upward, so a statement with several tables or
			// subqueries lists the columns of each one.
			while ((valueIndex = findNotNullValueIndex(yystack, valueIndex + 1)) != -1) {
				value = yystack.valueAt(valueIndex);
				if (value instanceof npar_full_tv_name_t) {
					UpdateOrInsertTvObj updateTvObj = new UpdateOrInsertTvObj();
					updateTvObj.setTvNameObj((npar_full_tv_name_t) value);

					// The neighbouring value found from valueIndex - 1 serves as the alias only if
					// it is an npar_alias_t; otherwise the table is proposed without one.
					int prevIndex = findNotNullValueIndex(yystack, valueIndex - 1);
					value = prevIndex != -1 ? (yystack.valueAt(prevIndex)) : null;
					if (value instanceof npar_alias_t) {
						updateTvObj.setAliasObj((npar_alias_t) value);
					}

					appendList(totalList, getProposalInfoList(sqlEditor, new NparTvObj(updateTvObj), true));
				} else if (value instanceof npar_select_stmt_t) {
					// A subquery is handled like a table, with its select statement stored in
					// place of a table name.
					UpdateOrInsertTvObj updateTvObj = new UpdateOrInsertTvObj();
					updateTvObj.setSubQuery((npar_select_stmt_t) value);

					int prevIndex = findNotNullValueIndex(yystack, valueIndex - 1);
					value = prevIndex != -1 ? (yystack.valueAt(prevIndex)) : null;
					if (value instanceof npar_alias_t) {
						updateTvObj.setAliasObj((npar_alias_t) value);
					}

					appendList(totalList, getProposalInfoList(sqlEditor, new NparTvObj(updateTvObj), true));
				}
			}
		}

		RealYYStack realYYStack = getRealYYStack(yystack);
		ReqDataInfo reqDataInfo = getReqDataNextNonTerminalSymbol(realYYStack);
		// When no non-terminal is pending, the empty string matches no symbol, so only the later
		// steps run.
		String nextNonTerminalSymbol = reqDataInfo != null ? reqDataInfo.getNonTerminalSymbol() : "";

		if (nextNonTerminalSymbol.equals("insert_tail")) {
			// reqDataInfo cannot be null here, because the empty fallback symbol never equals
			// insert_tail.
			UpdateOrInsertTvObj insertTvObj = getUpdateOrInsertTvObj(realYYStack, reqDataInfo.getStateIndex());
			NparTvObj nparTvObj = new NparTvObj(insertTvObj);
			totalList.addAll(getProposalInfoList(sqlEditor, nparTvObj, true));
		}

		int updateFromTvState = getState(
				"full_tv_name alias_option . KW_SET set_value_list update_from_clause_null where_current_option collect_into_rset_null return_into_obj_null");
		int updateFromSubQueryState = getState(
				"select_with_paran alias_option . KW_SET set_value_list update_from_clause_null where_current_option collect_into_rset_null return_into_obj_null");
		List<UpdateOrInsertTvObj> updateFromTvList = new ArrayList<>();
		// Walks the whole stack from the top down, so each nested UPDATE target, whether a plain
		// table or a subquery, adds its own entry.
		for (int i = realYYStack.getSize() - 1; i >= 0; i--) {
			int state = realYYStack.getStateStack()[i];

			if (state == updateFromTvState) {
				// 包含update的情况，update的情况包含多重update语句的情况
				UpdateOrInsertTvObj updateTvObj = getUpdateOrInsertTvObj(realYYStack, i);
				updateFromTvList.add(updateTvObj);
			} else if (state == updateFromSubQueryState) {
				// 包含update的情况，update的情况包含多重update语句的情况
				UpdateOrInsertTvObj updateTvObj = getUpdateOrInsertTvObj(realYYStack, i);
				updateFromTvList.add(updateTvObj);
			}
		}

		if (updateFromTvList.size() > 0) {
			for (int i = 0; i < updateFromTvList.size(); i++) {
				UpdateOrInsertTvObj updateTvObj = updateFromTvList.get(i);
				NparTvObj nparTvObj = new NparTvObj(updateTvObj);
				totalList.addAll(getProposalInfoList(sqlEditor, nparTvObj, true));
			}
		}

		// These three fixed codes are appended after all column sources on every path that reaches
		// this point.
		appendList(totalList, getDBObjects(sqlEditor, 535));
		appendList(totalList, getDBObjects(sqlEditor, 706));
		appendList(totalList, getDBObjects(sqlEditor, 545));

		return totalList;
	}
}
