/*
 * Builds completion proposals for a data-type position. It starts with the built-in type names
 * from SQLUtil.DM_DB_TYPES and then appends the database objects for four numeric codes, in a
 * fixed order.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plsql.DBObjectType;

public class datatype extends BaseState {
	/**
	 * Static, so every instance of this state shares the type-name proposals once they are built.
	 */
	private static List<ProposalInfo> dataTypeList;

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		// Only the first call builds the type-name list, and all later calls reuse the cached
		// entries.
		if (dataTypeList == null) {
			dataTypeList = getProposalInfoList(Arrays.asList(SQLUtil.DM_DB_TYPES), null, DBObjectType.DATA_TYPE);
		}

		appendList(totalList, dataTypeList);

		appendList(totalList, getDBObjects(sqlEditor, 366));
		appendList(totalList, getDBObjects(sqlEditor, 706));
		appendList(totalList, getDBObjects(sqlEditor, 989));
		appendList(totalList, getDBObjects(sqlEditor, 767));

		return totalList;
	}
}
