package com.norrolix.isql.editor.assistant.state.model;

/**
 * The syntactic context a stack entry awaits, e.g. search_condition, and where that entry is.
 */
public class ReqDataInfo {

	private String nonTerminalSymbol;

	private int state;

	private int stateIndex;

	public String getNonTerminalSymbol() {
		return nonTerminalSymbol;
	}

	public void setNonTerminalSymbol(String nonTerminalSymbol) {
		this.nonTerminalSymbol = nonTerminalSymbol;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * @return the index of the awaiting entry in the turned-over stack (0 = bottom)
	 */
	public int getStateIndex() {
		return stateIndex;
	}

	public void setStateIndex(int stateIndex) {
		this.stateIndex = stateIndex;
	}
}
