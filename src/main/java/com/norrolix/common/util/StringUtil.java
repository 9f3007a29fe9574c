package com.norrolix.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers; every method accepts null.
 */
public class StringUtil {

	/**
	 * The line separator of the platform.
	 */
	public static final String LINE_SEPARATOR = System.lineSeparator();

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray(); //$NON-NLS-1$

	private StringUtil() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
	}

	/**
	 * @return the trimmed text, null for null
	 */
	public static String trim(String str) {
		return str == null ? null : str.trim();
	}

	/**
	 * @return the trimmed text, "" for null
	 */
	public static String trimToEmpty(String str) {
		return str == null ? "" : str.trim(); //$NON-NLS-1$
	}

	/**
	 * @return whether Integer.parseInt accepts the text (so it is within the int range)
	 */
	public static boolean isInteger(String str) {
		if (str == null) {
			return false;
		}
		try {
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Doubles the double quotes of a name so that it can be written between double quotes.
	 * @return the name, "" for null
	 */
	public static String processDoubleQuoteOfName(String name) {
		return name == null ? "" : name.replace("\"", "\"\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Writes bytes as upper-case hex digits: {0x1A, 0x02} gives "1A02", or "0x1A02" with the prefix.
	 * @param bytes 字节
	 * @param withPrefix 是否加 0x 前缀
	 * @return the hex text, null for null
	 */
	public static String bytesToHexString(byte[] bytes, boolean withPrefix) {
		if (bytes == null) {
			return null;
		}
		StringBuilder builder = new StringBuilder(bytes.length * 2 + 2);
		if (withPrefix) {
			builder.append("0x"); //$NON-NLS-1$
		}
		for (byte b : bytes) {
			builder.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
		}
		return builder.toString();
	}

	/**
	 * Reads hex digits back into bytes; a leading "0x" is skipped and an odd count gets a leading 0.
	 * @param hex 十六进制文本
	 * @return the bytes, null for null
	 * @throws IllegalArgumentException when the text holds a character that is no hex digit
	 */
	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return null;
		}
		String digits = hex.trim();
		if (digits.startsWith("0x") || digits.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
			digits = digits.substring(2);
		}
		if (digits.length() % 2 != 0) {
			digits = "0" + digits; //$NON-NLS-1$
		}
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			int high = Character.digit(digits.charAt(2 * i), 16);
			int low = Character.digit(digits.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException(hex);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}

	/**
	 * Splits SQL text into tokens: words, "quoted names", 'strings' and single other characters.
	 * Blanks separate tokens and are dropped. For example <code>sch."My Tab"</code> gives
	 * [sch, ., My Tab] with (true, true, false).
	 * @param text 文本
	 * @param removeDoubleQuote whether a "quoted name" gives its inner text ("" read as ")
	 * @param keepSeparator whether the other characters (. , ( ...) are kept as tokens
	 * @param toUpperCase whether unquoted words are upper-cased
	 * @return the tokens, empty for null
	 */
	public static List<String> lex(String text, boolean removeDoubleQuote, boolean keepSeparator, boolean toUpperCase) {
		List<String> tokens = new ArrayList<String>();
		if (text == null) {
			return tokens;
		}
		int length = text.length();
		int i = 0;
		while (i < length) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '"' || c == '\'') {
				// 引号内容，成对的引号表示引号本身
				StringBuilder inner = new StringBuilder();
				int j = i + 1;
				while (j < length) {
					char d = text.charAt(j);
					if (d == c) {
						if (j + 1 < length && text.charAt(j + 1) == c) {
							inner.append(c);
							j += 2;
							continue;
						}
						break;
					}
					inner.append(d);
					j++;
				}
				int end = Math.min(j + 1, length);
				if (c == '"' && removeDoubleQuote) {
					tokens.add(inner.toString());
				} else {
					tokens.add(text.substring(i, end));
				}
				i = end;
			} else if (isWordChar(c)) {
				int j = i + 1;
				while (j < length && isWordChar(text.charAt(j))) {
					j++;
				}
				String word = text.substring(i, j);
				tokens.add(toUpperCase ? word.toUpperCase() : word);
				i = j;
			} else {
				if (keepSeparator) {
					tokens.add(String.valueOf(c));
				}
				i++;
			}
		}
		return tokens;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}
}
