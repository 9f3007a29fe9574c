/*
 * Gathers completion proposals where a synonym name is expected. The parser value two non-null
 * entries back on the stack decides whether a named string lookup or two numeric codes are
 * queried. The id variant searches inside the single given qualifier.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

public class full_synonym_name extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack stack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		List<ProposalInfo> list = null;

		int valueIndex = findNotNullValueIndex(stack, 0);
		// 继续往前看一个
		valueIndex = findNotNullValueIndex(stack, valueIndex + 1);
		Object value = "";
		if (valueIndex != -1) {
			value = stack.valueAt(valueIndex);
		}
		// The comparison ignores case, so PUBLIC and Public both take this branch. Any other
		// earlier value, or none, falls through to the two numeric codes.
		if (StringUtil.equalsIgnoreCase("public", value.toString())) {
			list = getDBObjects(sqlEditor, "public synonym");
			appendList(totalList, list);
		} else {
			list = getDBObjects(sqlEditor, 535);
			appendList(totalList, list);

			list = getDBObjects(sqlEditor, 771);
			appendList(totalList, list);

		}
		return totalList;
	}

	@Override
	public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack stack, String[] part) {
		List<ProposalInfo> totalList = new ArrayList<>();
		List<ProposalInfo> list = null;

		// Only exactly one qualifier is used. Null, empty or multi-part input returns an empty
		// list.
		if (part != null && part.length == 1) {
			list = getSchemaObjects(sqlEditor, part[0], 771);
			appendList(totalList, list);
		}
		return totalList;
	}

}
