/*
 * Stand-in for the SQL parser library (dm.*): the SQL lexer that feeds dm.parse.parse. Token kinds are the
 * terminal names of the grammar dm/parse/sql.y.
 */
package dm.lexer;

import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

/**
 * Splits SQL text into tokens. Identifiers come in catalog form (unquoted ones upper case, quoted ones
 * without their quotes); keywords are {@code KW_<WORD>} with the word as value; other characters are their
 * quoted literal ({@code '('}) with the character as value. The end of the text is {@code $end}.
 */
public class NLex {

	/** Name of the end-of-input token. */
	public static final String END = "$end"; //$NON-NLS-1$

	private static final Set<String> KEY_WORDS = new HashSet<String>();
	static {
		for (String word : ("SELECT FROM WHERE GROUP BY HAVING ORDER ASC DESC INSERT INTO VALUES UPDATE SET DELETE " //$NON-NLS-1$
				+ "JOIN INNER LEFT RIGHT OUTER ON AS AND OR NOT IS NULL LIKE IN ROWNUM USER").split(" ")) { //$NON-NLS-1$ //$NON-NLS-2$
			KEY_WORDS.add(word);
		}
	}

	private final String text;

	private int pos;

	private Object lval;

	private int tokenStart;

	private int tokenEnd;

	public NLex(Reader reader) {
		StringBuilder buf = new StringBuilder();
		char[] chars = new char[4096];
		try {
			for (int n; (n = reader.read(chars)) > 0;) {
				buf.append(chars, 0, n);
			}
		} catch (IOException e) {
			// what was read so far is lexed
		}
		text = buf.toString();
	}

	/**
	 * Reads the next token.
	 * 
	 * @return its terminal name
	 */
	public String yylex() {
		skipBlanksAndComments();
		tokenStart = pos;
		if (pos >= text.length()) {
			lval = null;
			tokenEnd = pos;
			return END;
		}
		char c = text.charAt(pos);
		String kind;
		if (Character.isLetter(c) || c == '_') {
			while (pos < text.length() && isWordChar(text.charAt(pos))) {
				pos++;
			}
			String word = text.substring(tokenStart, pos).toUpperCase();
			lval = word;
			kind = KEY_WORDS.contains(word) ? "KW_" + word : "IDENT"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (c == '"' || c == '\'') {
			lval = quoted(c);
			kind = c == '"' ? "IDENT" : "STRING"; //$NON-NLS-1$ //$NON-NLS-2$
		} else if (Character.isDigit(c) || c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
				pos++;
			}
			lval = text.substring(tokenStart, pos);
			kind = "NUMBER"; //$NON-NLS-1$
		} else {
			String two = text.substring(pos, Math.min(pos + 2, text.length()));
			kind = two.equals("<=") ? "LE" : two.equals(">=") ? "GE" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					: two.equals("<>") || two.equals("!=") ? "NE" : two.equals("||") ? "CONCAT" : null; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			pos += kind != null ? 2 : 1;
			lval = text.substring(tokenStart, pos);
			if (kind == null) {
				kind = "'" + c + "'"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		tokenEnd = pos;
		return kind;
	}

	/**
	 * @return the value of the last token
	 */
	public Object getLVal() {
		return lval;
	}

	/**
	 * @return offset of the last token's first character
	 */
	public int getStartPos() {
		return tokenStart;
	}

	/**
	 * @return offset after the last token's last character
	 */
	public int getEndPos() {
		return tokenEnd;
	}

	/**
	 * @return the source text between two offsets
	 */
	public String getText(int start, int end) {
		return text.substring(start, end);
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	private void skipBlanksAndComments() {
		while (pos < text.length()) {
			if (Character.isWhitespace(text.charAt(pos))) {
				pos++;
			} else if (text.startsWith("--", pos)) { //$NON-NLS-1$
				int eol = text.indexOf('\n', pos);
				pos = eol < 0 ? text.length() : eol + 1;
			} else if (text.startsWith("/*", pos)) { //$NON-NLS-1$
				int close = text.indexOf("*/", pos + 2); //$NON-NLS-1$
				pos = close < 0 ? text.length() : close + 2;
			} else {
				return;
			}
		}
	}

	/**
	 * Reads a quoted name or string; a doubled quote stands for one. An unclosed one runs to the end.
	 */
	private String quoted(char quote) {
		StringBuilder value = new StringBuilder();
		pos++;
		while (pos < text.length()) {
			char c = text.charAt(pos++);
			if (c == quote) {
				if (pos < text.length() && text.charAt(pos) == quote) {
					pos++;
				} else {
					return value.toString();
				}
			}
			value.append(c);
		}
		return value.toString();
	}
}
