/*
 * Carries the prediction for a list of LR states: the state list, an id built from it by genId,
 * the models of the individual states, and the merged lists of keywords, named terminals,
 * character tokens and non-terminals. A caller fills every field through the setters.
 */
package com.norrolix.isql.editor.assistant;

import java.util.List;

/**
 * The prediction merged from the models of several LR states.
 */
public class YYStateModels {

	/**
	 * Expected to be genId of the state list, so that predictions can be keyed by their states.
	 */
	private String id;

	private List<Integer> nextYYstateList;

	private List<YYStateModel> yyStateModelList;

	private List<String> nextKeyWordList;

	private List<String> nextLtWordList;

	private List<String> nextSymbolWordList;

	private List<NonTerminalSymbol> nextNonTerminalSymbolList;

	/**
	 * @return the key of a state list: its numbers joined by commas
	 */
	public static String genId(List<Integer> yystateList) {
		StringBuilder id = new StringBuilder();
		for (Integer state : yystateList) {
			id.append(id.length() > 0 ? "," : "").append(state); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return id.toString();
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNextYYstateList(List<Integer> nextYYstateList) {
		this.nextYYstateList = nextYYstateList;
	}

	public void setYyStateModelList(List<YYStateModel> yyStateModelList) {
		this.yyStateModelList = yyStateModelList;
	}

	public List<String> getNextKeyWordList() {
		return nextKeyWordList;
	}

	public void setNextKeyWordList(List<String> nextKeyWordList) {
		this.nextKeyWordList = nextKeyWordList;
	}

	public void setNextLtWordList(List<String> nextLtWordList) {
		this.nextLtWordList = nextLtWordList;
	}

	public void setNextSymbolWordList(List<String> nextSymbolWordList) {
		this.nextSymbolWordList = nextSymbolWordList;
	}

	public List<NonTerminalSymbol> getNextNonTerminalSymbolList() {
		return nextNonTerminalSymbolList;
	}

	public void setNextNonTerminalSymbolList(List<NonTerminalSymbol> nextNonTerminalSymbolList) {
		this.nextNonTerminalSymbolList = nextNonTerminalSymbolList;
	}
}
