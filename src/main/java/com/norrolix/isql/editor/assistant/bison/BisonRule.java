package com.norrolix.isql.editor.assistant.bison;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One grammar rule as it occurs in one LR state: its dotted item texts, e.g.
 * "from_clause_null . where_clause_null hierarchical_query_clause_null group_null having_null".
 */
public class BisonRule {

	private int ruleNumber;

	private String lhs;

	private List<String> fullSymbolStrList = new ArrayList<String>();

	private Map<String, List<String>> allSymbolMap = new HashMap<String, List<String>>();

	private Map<String, Integer> curSymbolIndexMap = new HashMap<String, Integer>();

	public BisonRule(int ruleNumber, String lhs) {
		this.ruleNumber = ruleNumber;
		this.lhs = lhs;
	}

	/**
	 * Adds the item of this rule whose dot stands before rhs[dot].
	 */
	void addItem(List<String> rhs, int dot) {
		List<String> symbols = new ArrayList<String>(rhs);
		symbols.add(dot, "."); //$NON-NLS-1$
		String text = String.join(" ", symbols); //$NON-NLS-1$
		fullSymbolStrList.add(text);
		allSymbolMap.put(text, symbols);
		curSymbolIndexMap.put(text, dot);
	}

	public int getRuleNumber() {
		return ruleNumber;
	}

	public String getLhs() {
		return lhs;
	}

	/**
	 * @return the item texts of this rule in the state, usually one
	 */
	public List<String> getFullSymbolStrList() {
		return fullSymbolStrList;
	}

	/**
	 * @return item text -> its symbols, the "." included
	 */
	public Map<String, List<String>> getAllSymbolMap() {
		return allSymbolMap;
	}

	/**
	 * @return item text -> index of the "." among its symbols
	 */
	public Map<String, Integer> getCurSymbolIndexMap() {
		return curSymbolIndexMap;
	}
}
