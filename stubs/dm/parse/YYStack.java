/*
 * Stand-in for the SQL parser library (dm.*): the LR parser's stack of states and semantic values, shaped as
 * the YYStack of GNU bison's Java skeleton.
 */
package dm.parse;

import java.io.PrintStream;

/**
 * Entry 0 is the top, entry {@link #height} the bottom (state 0). Each entry holds the state entered and the
 * value of the symbol whose shift or goto entered it, plus the source offsets it covers.
 */
public class YYStack {

	private int[] stateStack = new int[16];

	private Object[] valueStack = new Object[16];

	private int[] startStack = new int[16];

	private int[] endStack = new int[16];

	public int height = -1;

	void push(int state, Object value, int start, int end) {
		height++;
		if (height == stateStack.length) {
			int size = height * 2;
			stateStack = java.util.Arrays.copyOf(stateStack, size);
			valueStack = java.util.Arrays.copyOf(valueStack, size);
			startStack = java.util.Arrays.copyOf(startStack, size);
			endStack = java.util.Arrays.copyOf(endStack, size);
		}
		stateStack[height] = state;
		valueStack[height] = value;
		startStack[height] = start;
		endStack[height] = end;
	}

	void pop(int num) {
		for (int i = 0; i < num; i++) {
			valueStack[height - i] = null;
		}
		height -= num;
	}

	public int stateAt(int i) {
		return stateStack[height - i];
	}

	/**
	 * @return the value of entry i, null when i is outside the stack
	 */
	public Object valueAt(int i) {
		return i >= 0 && i <= height ? valueStack[height - i] : null;
	}

	int startAt(int i) {
		return startStack[height - i];
	}

	int endAt(int i) {
		return endStack[height - i];
	}

	/**
	 * Prints the states from the bottom to the top.
	 */
	public void print(PrintStream out) {
		out.print("Stack now"); //$NON-NLS-1$
		for (int i = 0; i <= height; i++) {
			out.print(' ');
			out.print(stateStack[i]);
		}
		out.println();
	}
}
