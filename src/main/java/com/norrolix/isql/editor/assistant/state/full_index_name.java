/*
 * Proposes index names. Without a qualifier, the second non-null stack value decides the kind: the
 * keyword CONTEXT in any letter case lists "CONTEXT INDEX" objects, and anything else lists code
 * 419 objects. Code 535 objects follow in both cases. With a one-part qualifier, only code 419
 * objects of that parent are listed.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

public class full_index_name extends BaseState {
	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		int valueIndex = findNotNullValueIndex(yystack, 0);
		valueIndex = findNotNullValueIndex(yystack, valueIndex + 1);
		// If no second non-null value exists, value becomes an empty string and the code 419
		// branch is taken.
		Object value = valueIndex != -1 ? (yystack.valueAt(valueIndex)) : "";

		// CONTEXT 关键字时提示全文索引
		if (StringUtil.equalsIgnoreCase("CONTEXT", value.toString())) {
			appendList(totalList, getDBObjects(sqlEditor, "CONTEXT INDEX"));
		} else {
			appendList(totalList, getDBObjects(sqlEditor, 419));
		}

		appendList(totalList, getDBObjects(sqlEditor, 535));
		return totalList;
	}

	@Override
	public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack yystack, String[] parentArr) {
		List<ProposalInfo> totalList = new ArrayList<>();
		// A null or multi-part qualifier produces no proposals.
		if (parentArr == null || parentArr.length != 1) {
			return totalList;
		}
		appendList(totalList, getSchemaObjects(sqlEditor, parentArr[0], 419));
		return totalList;
	}
}
