/*
 * Proposes objects for a DROP statement body, with an Integer value on the parser stack selecting
 * the kind of object. getSqlAssistant lists that kind plus code 535 across the database.
 * getSqlAssistantForId lists that kind only inside one named parent.
 */
package com.norrolix.isql.editor.assistant.state;

import com.norrolix.isql.editor.assistant.SqlEditorSub;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import dm.parse.YYStack;

import java.util.ArrayList;
import java.util.List;

public class drop_stmt_body_1 extends BaseState {

	@Override
	public List<ProposalInfo> getSqlAssistant(SqlEditorSub sqlEditor, YYStack yystack) {
		List<ProposalInfo> totalList = new ArrayList<>();
		int valueIndex = findNotNullValueIndex(yystack, 0);
		// If no non-null value exists, value becomes an empty string, which fails the Integer
		// check and yields an empty list.
		Object value = valueIndex != -1 ? (yystack.valueAt(valueIndex)) : "";
		if (value instanceof Integer) {
			appendList(totalList, getDBObjects(sqlEditor, (int) value));
			appendList(totalList, getDBObjects(sqlEditor, 535));
		}
		return totalList;
	}

	@Override
	public List<ProposalInfo> getSqlAssistantForId(SqlEditorSub sqlEditor, YYStack yystack, String[] parentArr) {
		List<ProposalInfo> totalList = new ArrayList<>();

		// DROP INDEX XCL.D_PP1[进入这里]
		if (parentArr == null || parentArr.length != 1) {
			return totalList;
		}
		int valueIndex = findNotNullValueIndex(yystack, 0);
		Object value = valueIndex != -1 ? (yystack.valueAt(valueIndex)) : "";
		// The search steps past two non-null values, and the third one found is the one tested as
		// the object-kind code.
		valueIndex = findNotNullValueIndex(yystack, valueIndex + 1);
		value = valueIndex != -1 ? (yystack.valueAt(valueIndex)) : "";
		valueIndex = findNotNullValueIndex(yystack, valueIndex + 1);
		value = valueIndex != -1 ? (yystack.valueAt(valueIndex)) : "";
		if (value instanceof Integer) {
			appendList(totalList, getSchemaObjects(sqlEditor, parentArr[0], (int) value));
		}
		return totalList;

	}
}
