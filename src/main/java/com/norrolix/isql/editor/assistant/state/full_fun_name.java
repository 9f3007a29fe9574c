/*
 * Proposes functions. Without a qualifier it returns the database objects for code 535 followed by
 * getFunctions with a null argument. After a qualifier, getSqlAssistantForId passes the parent
 * name parts to getFunctions and proposes only those results.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

public class full_fun_name extends BaseState {
	
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		appendList(totalList, getDBObjects(sqlEditor, 535));
		appendList(totalList, getFunctions(sqlEditor, null));
		return totalList;
	}
	@Override
	public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack yystack, String[] parentArr) {
		List<ProposalInfo> totalList = new ArrayList<>();
		appendList(totalList, getFunctions(sqlEditor, parentArr));
		return totalList;
	}

}
