/*
 * Singleton table of bracket pairs, quote characters and comment delimiters that
 * DefaultPairMatcher uses to classify text and to match pairs.
 */
package com.norrolix.common.gui.text.highlight.match;

/**
 * SQL的配对字符：圆括号、方括号、花括号，单引号（字符串）和双引号（标识符）；
 * 以及匹配时跳过的注释（单行"--"，多行"/* ... *&#47;"）。
 */
public class SQLMatchingPairs {
	private static final SQLMatchingPairs instance = new SQLMatchingPairs();

	// 括号，偶数位是左括号，其后是对应的右括号
	private final char[] brackets = { '(', ')', '[', ']', '{', '}' };
	// 引号，字符串内两个连续引号表示引号本身
	private final char[] quotes = { '\'', '"' };

	private SQLMatchingPairs() {
	}

	public static SQLMatchingPairs getInstance() {
		return instance;
	}

	/**
	 * 是否左括号
	 */
	public boolean isOpeningBracket(char c) {
		// Opening brackets are at even indices, so the loop steps by two from 0. isClosingBracket
		// steps the same way from index 1.
		for (int i = 0; i < brackets.length; i += 2) {
			if (brackets[i] == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否右括号
	 */
	public boolean isClosingBracket(char c) {
		for (int i = 1; i < brackets.length; i += 2) {
			if (brackets[i] == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取括号的另一半
	 * @param c 括号
	 * @return 对应的括号，不是括号时返回0
	 */
	public char getPeer(char c) {
		for (int i = 0; i < brackets.length; i++) {
			if (brackets[i] == c) {
				// Uses index parity to find the partner: ')' is at odd index 1, so index 0 gives
				// '('; '[' is at even index 2, so index 3 gives ']'.
				return brackets[i % 2 == 0 ? i + 1 : i - 1];
			}
		}
		return 0;
	}

	/**
	 * 是否引号
	 */
	public boolean isQuote(char c) {
		for (char quote : quotes) {
			if (quote == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 单行注释开始
	 */
	public String getLineCommentStart() {
		return "--"; //$NON-NLS-1$
	}

	/**
	 * 多行注释开始
	 */
	public String getBlockCommentStart() {
		return "/*"; //$NON-NLS-1$
	}

	/**
	 * 多行注释结束
	 */
	public String getBlockCommentEnd() {
		return "*/"; //$NON-NLS-1$
	}
}
