/*
 * Gathers completion proposals for a view-name position. The value two non-null stack entries back
 * selects either a named string lookup or a numeric code, and code 535 is always appended
 * afterwards. The id variant searches code 567 within the single qualifier.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

public class full_view_name extends BaseState {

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
		// The case-insensitive match means materialized, written in any letter case, selects the
		// named lookup instead of code 567.
		if (StringUtil.equalsIgnoreCase("MATERIALIZED", value.toString())) {
			list = getDBObjects(sqlEditor, "MATERIALIZED VIEW");
			appendList(totalList, list);
		} else {
			list = getDBObjects(sqlEditor, 567);
			appendList(totalList, list);
		}

		// This lookup runs after either branch, so its proposals always follow the view results.
		list = getDBObjects(sqlEditor, 535);
		appendList(totalList, list);
		return totalList;
	}

	@Override
	public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack stack, String[] part) {
		List<ProposalInfo> totalList = new ArrayList<>();
		List<ProposalInfo> list = null;

		// A null, empty or multi-part qualifier returns an empty list.
		if (part != null && part.length == 1) {
			list = getSchemaObjects(sqlEditor, part[0], 567);
			appendList(totalList, list);
		}

		return totalList;
	}

}
