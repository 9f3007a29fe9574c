/*
 * Builds the completion list for this parser state by asking the inherited getDBObjects for
 * objects of kind 563 and appending them to a new list.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the users (code 563).
 */
public class user_name extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		appendList(totalList, getDBObjects(sqlEditor, 563));
		return totalList;
	}
}
