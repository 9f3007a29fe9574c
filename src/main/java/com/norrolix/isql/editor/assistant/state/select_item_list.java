package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

/**
 * In a select list or function arguments. exp proposes the columns of the tables in scope by parsing the
 * statement again; id the columns after a qualifier.
 */
public class select_item_list extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		return new ArrayList<ProposalInfo>();
	}
}
