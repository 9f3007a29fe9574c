/*
 * Holds a snapshot of an LR parser stack with index 0 at the bottom: parallel state and value
 * arrays plus a size, all set and read through plain accessors.
 */
package com.norrolix.isql.editor.assistant;

/**
 * The parser stack turned over: index 0 is the bottom.
 */
public class RealYYStack {

	private int size;

	private int[] stateStack;

	private Object[] valueStack;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int[] getStateStack() {
		return stateStack;
	}

	public void setStateStack(int[] stateStack) {
		this.stateStack = stateStack;
	}

	public Object[] getValueStack() {
		return valueStack;
	}

	public void setValueStack(Object[] valueStack) {
		this.valueStack = valueStack;
	}
}
