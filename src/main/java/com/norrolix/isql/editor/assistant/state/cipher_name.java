/*
 * Offers completion proposals for this parser state by returning the database objects that
 * getDBObjects gives for the code 800, collected into a new list.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

public class cipher_name extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		appendList(totalList, getDBObjects(sqlEditor, 800));
		return totalList;
	}

}
