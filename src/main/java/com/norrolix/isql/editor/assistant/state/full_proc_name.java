/*
 * Gathers completion proposals for a position where a procedure name is expected, and merges the
 * results of inherited BaseState lookups into one list. getSqlAssistant never reads the parser
 * stack. It queries four fixed numeric codes and then the procedure lookup. getSqlAssistantForId
 * adds schema-scoped lookups only when a single qualifier is given.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

public class full_proc_name extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack stack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		List<ProposalInfo> list = null;
		list = getDBObjects(sqlEditor, 535);
		appendList(totalList, list);

		list = getDBObjects(sqlEditor, 706);
		appendList(totalList, list);

		list = getDBObjects(sqlEditor, 989);
		appendList(totalList, list);

		list = getDBObjects(sqlEditor, 767);
		appendList(totalList, list);

		list = getProcedures(sqlEditor, null);
		appendList(totalList, list);
		return totalList;
	}

	@Override
	public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack stack, String[] part) {
		List<ProposalInfo> totalList = new ArrayList<>();
		List<ProposalInfo> list = null;

		if (part != null && part.length == 1) {
			list = getSchemaObjects(sqlEditor, part[0], 706);
			appendList(totalList, list);

			list = getSchemaObjects(sqlEditor, part[0], 989);
			appendList(totalList, list);

			list = getSchemaObjects(sqlEditor, part[0], 767);
			appendList(totalList, list);
		}
		// This runs for any part value, whether null, one part or several, so procedures are
		// offered even when the schema-scoped lookups above are skipped.
		list = getProcedures(sqlEditor, part);
		appendList(totalList, list);

		return totalList;
	}

}
