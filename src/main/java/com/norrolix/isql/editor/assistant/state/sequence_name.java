/*
 * Proposes names where a sequence is expected, using two catalog lookups that are appended one
 * after the other into a single new list.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the schemas (535) and the sequences (624).
 */
public class sequence_name extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		// Schemas are appended first, so they come ahead of the sequences in the result.
		appendList(totalList, getDBObjects(sqlEditor, 535));
		appendList(totalList, getDBObjects(sqlEditor, 624));
		return totalList;
	}
}
