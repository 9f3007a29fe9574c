package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

public class full_object_name extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack stack) {
		List<ProposalInfo> totalList = new ArrayList<>();

		// findNotNullValueIndex returns -1 when nothing is found, so nearestValue stays "" and toString
		// below can never hit null.
		int valueIndex = findNotNullValueIndex(stack, 0);
		Object nearestValue = "";
		if (valueIndex != -1) {
			nearestValue = stack.valueAt(valueIndex);
		}
		// An Integer on the stack is used directly as the object type code for the lookup.
		if (nearestValue instanceof Integer) {
			int value = (Integer) nearestValue;
			List<ProposalInfo> list = getDBObjects(sqlEditor, value);
			appendList(totalList, list);
		} else if (stateEquals(stack.stateAt(0),
				"create_tag replace_option KW_CONTEXT namespace KW_USING . full_object_name initialized_null")) {
			List<ProposalInfo> list = getDBObjects(sqlEditor, 706);
			appendList(totalList, list);
		} else if (stateEquals(stack.stateAt(0),
				"create_tag replace_option KW_SYNONYM full_synonym_name KW_FOR . full_obj_name")) {
			List<ProposalInfo> list = getAllObjects(sqlEditor);
			appendList(totalList, list);
		} else {

			// 继续往前看一个
			valueIndex = findNotNullValueIndex(stack, valueIndex + 1);
			Object previousValue = "";
			if (valueIndex != -1) {
				previousValue = stack.valueAt(valueIndex);
			}
			// The key is the earlier value, a space, then nearestValue. For example, "public" and
			// "synonym" give "public synonym". With no earlier value it starts with a space.
			List<ProposalInfo> list = getDBObjects(sqlEditor, new StringBuilder(previousValue.toString()).append(" ").append(nearestValue.toString()).toString());
			appendList(totalList, list);
		}
		return totalList;
	}

	@Override
	public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack stack, String[] part) {
		List<ProposalInfo> totalList = new ArrayList<>();
		// Only a single qualifier is handled. A null or longer part gives an empty list.
		if (part != null && part.length == 1) {
			List<ProposalInfo> list = getAllObjects(sqlEditor, part[0]);
			appendList(totalList, list);
		}
		return totalList;
	}

}
