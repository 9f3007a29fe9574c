/*
 * Gathers completion proposals for a trigger-name position. It merges two fixed-code BaseState
 * lookups without reading the parser stack. The id variant restricts the trigger code to the given
 * qualifier.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

public class full_trigger_name extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack stack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		List<ProposalInfo> list = null;

		list = getDBObjects(sqlEditor, 535);
		appendList(totalList, list);

		list = getDBObjects(sqlEditor, 551);
		appendList(totalList, list);
		return totalList;
	}

	@Override
	public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack stack, String[] part) {
		List<ProposalInfo> totalList = new ArrayList<>();
		List<ProposalInfo> list = null;

		// Only a single-part qualifier is searched. Null, empty or multi-part input gives an empty
		// list.
		if (part != null && part.length == 1) {
			list = getSchemaObjects(sqlEditor, part[0], 551);
			appendList(totalList, list);
		}
		return totalList;
	}

}
