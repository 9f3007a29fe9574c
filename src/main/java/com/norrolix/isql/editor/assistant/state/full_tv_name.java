/*
 * Gathers completion proposals where either of two object kinds may be named. It merges three
 * fixed-code lookups in a fixed order and ignores the parser stack. The id variant searches both
 * kinds inside the given qualifier.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

public class full_tv_name extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack stack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		List<ProposalInfo> list = getDBObjects(sqlEditor, 535);
		appendList(totalList, list);

		list = getDBObjects(sqlEditor, 545);
		appendList(totalList, list);

		list = getDBObjects(sqlEditor, 567);
		appendList(totalList, list);
		return totalList;
	}

	@Override
	public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack stack, String[] part) {
		List<ProposalInfo> totalList = new ArrayList<>();
		List<ProposalInfo> list = null;

		// The schema-scoped lookups skip code 535. Here 567 results come before 545 results, which
		// is the reverse of the order used above.
		if (part != null && part.length == 1) {
			list = getSchemaObjects(sqlEditor, part[0], 567);
			appendList(totalList, list);

			list = getSchemaObjects(sqlEditor, part[0], 545);
			appendList(totalList, list);
		}

		return totalList;
	}

}
