package com.norrolix.isql.editor.assistant.bison;

import java.util.ArrayList;
import java.util.List;

/**
 * One LR state of the SQL grammar: its items grouped by rule, the rules of kernel items first.
 */
public class BisonState {

	private int number;

	private List<BisonRule> ruleList = new ArrayList<BisonRule>();

	public BisonState(int number) {
		this.number = number;
	}

	public int getNumber() {
		return number;
	}

	public List<BisonRule> getRuleList() {
		return ruleList;
	}
}
