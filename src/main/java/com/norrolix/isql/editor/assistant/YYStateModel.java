package com.norrolix.isql.editor.assistant;

import java.util.List;

/**
 * What may follow in one LR state: keywords, other named terminals, character tokens and non-terminals.
 * No list is null.
 */
public class YYStateModel {

	private List<String> nextKeyWordList;

	private List<String> nextLtWordList;

	private List<String> nextSymbolWordList;

	private List<NonTerminalSymbol> nextNonTerminalSymbolList;

	public YYStateModel(List<String> nextKeyWordList, List<String> nextLtWordList, List<String> nextSymbolWordList,
			List<NonTerminalSymbol> nextNonTerminalSymbolList) {
		this.nextKeyWordList = nextKeyWordList;
		this.nextLtWordList = nextLtWordList;
		this.nextSymbolWordList = nextSymbolWordList;
		this.nextNonTerminalSymbolList = nextNonTerminalSymbolList;
	}

	/**
	 * @return the keywords without their KW_ prefix, e.g. WHERE
	 */
	public List<String> getNextKeyWordList() {
		return nextKeyWordList;
	}

	/**
	 * @return other named terminals, e.g. IDENT
	 */
	public List<String> getNextLtWordList() {
		return nextLtWordList;
	}

	/**
	 * @return character tokens without quotes, e.g. (
	 */
	public List<String> getNextSymbolWordList() {
		return nextSymbolWordList;
	}

	public List<NonTerminalSymbol> getNextNonTerminalSymbolList() {
		return nextNonTerminalSymbolList;
	}
}
