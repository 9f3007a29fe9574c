/*
 * Proposes names where a tablespace is expected, using a single catalog lookup that is gathered
 * into a list.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the tablespaces (code 546).
 */
public class tablespace_name extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		// A new list on each call, so a caller that adds to it changes nothing shared.
		List<ProposalInfo> totalList = new ArrayList<>();
		appendList(totalList, getDBObjects(sqlEditor, 546));
		return totalList;
	}
}
