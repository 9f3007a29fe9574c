package com.norrolix.isql.editor.assistant;

import java.util.Collections;
import java.util.List;

/**
 * A non-terminal the parser may read next; {@link #getNextList()} names the handlers asked for proposals.
 */
public class NonTerminalSymbol {

	private String current;

	private List<String> nextList;

	public NonTerminalSymbol(String current) {
		this.current = current;
		this.nextList = Collections.singletonList(current);
	}

	public String getCurrent() {
		return current;
	}

	/**
	 * @return the handler names, never null
	 */
	public List<String> getNextList() {
		return nextList;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NonTerminalSymbol && current.equals(((NonTerminalSymbol) obj).current)
				&& nextList.equals(((NonTerminalSymbol) obj).nextList);
	}

	@Override
	public int hashCode() {
		return current.hashCode() * 31 + nextList.hashCode();
	}

	@Override
	public String toString() {
		return current;
	}
}
