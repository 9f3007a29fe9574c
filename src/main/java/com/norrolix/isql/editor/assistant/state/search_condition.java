package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

/**
 * After WHERE, HAVING or ON. The columns of the tables in scope come from exp, the qualified ones from id.
 */
public class search_condition extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		return new ArrayList<ProposalInfo>();
	}
}
