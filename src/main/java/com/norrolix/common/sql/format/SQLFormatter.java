/*
 * Formatting works in two passes, with a new instance for each call. First, tokenize turns the
 * text into words, comments, quoted literals and symbols, and drops the whitespace. Then format
 * passes each token to handle, which chooses line breaks and indentation and sends symbols on to
 * symbol. All layout state is kept in instance fields: a frames stack for open PL/SQL blocks and
 * CASE constructs, a parens stack for open parentheses, and the levels of new lines, the current
 * line and the current statement. needSpace rebuilds the spaces between tokens, and write adds the
 * indentation only when a line gets its first token.
 */
package com.norrolix.common.sql.format;

import com.norrolix.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Lays out SQL and PL/SQL text: one statement and one clause (SELECT, FROM, WHERE, ...) per line,
 * subqueries and block bodies (BEGIN ... END, IF ... END IF, LOOP ... END LOOP, CASE statements,
 * exception handlers, declaration parts) indented one level deeper. Words keep their case; comments
 * and literals are kept as they are.
 */
public class SQLFormatter {

	private static final String INDENT = "    "; //$NON-NLS-1$

	// 子句开始的关键字
	private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("SELECT", "FROM", "WHERE", "HAVING", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"VALUES", "SET", "INTO", "LEFT", "RIGHT", "FULL", "INNER", "CROSS", "NATURAL", "JOIN", "LIMIT", "RETURNING")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
	// 后跟 BY/WITH 时开始子句
	private static final Set<String> PAIRED_CLAUSES = new HashSet<String>(Arrays.asList("GROUP", "ORDER", "CONNECT", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"START")); //$NON-NLS-1$
	private static final Set<String> SET_OPERATORS = new HashSet<String>(Arrays.asList("UNION", "INTERSECT", "MINUS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"EXCEPT")); //$NON-NLS-1$
	private static final Set<String> JOIN_MODIFIERS = new HashSet<String>(Arrays.asList("LEFT", "RIGHT", "FULL", "INNER", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"CROSS", "OUTER", "NATURAL")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	// 其后的 IS/AS 开始声明部分
	private static final Set<String> HEADERS = new HashSet<String>(Arrays.asList("PROCEDURE", "FUNCTION", "PACKAGE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"BODY", "CLASS")); //$NON-NLS-1$ //$NON-NLS-2$
	// 其后的括号前留空格的关键字
	private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("IN", "AS", "IS", "VALUES", "AND", "OR", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			"NOT", "EXISTS", "ON", "FROM", "JOIN", "SELECT", "WHERE", "THEN", "ELSE", "WHEN", "RETURN", "INTO", "USING", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$ //$NON-NLS-13$
			"ALL", "ANY", "SOME", "UNION", "SET", "HAVING", "BY", "TABLE", "OF", "LOOP", "BEGIN")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$

	/**
	 * Token kinds. Only WORD tokens get an upper-case form, which is what keyword matching uses.
	 */
	private static final int WORD = 0;
	private static final int LINE_COMMENT = 1;
	private static final int BLOCK_COMMENT = 2;
	private static final int QUOTED = 3;
	private static final int SYMBOL = 4;

	// 块的种类
	private static final int DECL = 0;
	/**
	 * A DECL frame is turned into BODY in place when its BEGIN arrives, so one frame covers both
	 * the declaration part and the body.
	 */
	private static final int BODY = 1;
	private static final int IF = 2;
	private static final int LOOP = 3;
	private static final int CASE_STATEMENT = 4;
	private static final int CASE_EXPRESSION = 5;

	private static class Token {
		final int type;
		final String text;
		final String upper;

		Token(int type, String text) {
			this.type = type;
			this.text = text;
			// Upper-casing uses Locale.ENGLISH, so the default locale cannot change how keywords
			// compare.
			this.upper = type == WORD ? text.toUpperCase(Locale.ENGLISH) : text;
		}
	}

	/**
	 * An open block. base is the statement level when the block opened, and END, ELSE and ELSIF go
	 * back to it. inException is set once EXCEPTION is seen, so that WHEN then starts a handler
	 * line. noBranch stays true until the first WHEN of a CASE statement.
	 */
	private static class Frame {
		int kind;
		final int base;
		boolean inException;
		boolean noBranch = true;

		Frame(int kind, int base) {
			this.kind = kind;
			this.base = base;
		}
	}

	/**
	 * subquery is true when the "(" is followed by SELECT or WITH. outerLevel is the level of the
	 * line holding the "(", and its ")" goes back there. innerLevel is the level of the clause
	 * lines inside it.
	 */
	private static class Paren {
		final boolean subquery;
		final int outerLevel;
		final int innerLevel;

		Paren(boolean subquery, int outerLevel, int innerLevel) {
			this.subquery = subquery;
			this.outerLevel = outerLevel;
			this.innerLevel = innerLevel;
		}
	}

	private final List<Token> tokens;
	private final StringBuilder out = new StringBuilder();
	private final List<Frame> frames = new ArrayList<Frame>();
	private final List<Paren> parens = new ArrayList<Paren>();
	// 新行的缩进级别
	private int level = 0;
	// 当前行的缩进级别
	private int lineLevel = 0;
	/**
	 * lineEmpty is true while nothing has been written since the last line break. statementStart
	 * marks that the next token written begins a statement.
	 */
	private boolean lineEmpty = true;
	private boolean statementStart = true;
	private int statementLevel = 0;
	/**
	 * Set by PROCEDURE, FUNCTION and the other header words, so that the next IS or AS outside
	 * parentheses opens a declaration part. A ";" clears it.
	 */
	private boolean headerPending = false;
	/**
	 * The last token written. needSpace and isClause look at it.
	 */
	private Token previous;

	private SQLFormatter(String sql) {
		this.tokens = tokenize(sql);
	}

	/**
	 * Formats SQL or PL/SQL text.
	 * @param sql 文本
	 * @return the formatted text, the text itself when it is null or blank
	 */
	public static String format(String sql) {
		if (sql == null || sql.trim().length() == 0) {
			return sql;
		}
		return new SQLFormatter(sql).format();
	}

	private String format() {
		for (int i = 0; i < tokens.size(); i++) {
			// handle returns the index of the last token it used. The loop then moves past that
			// index, so a pair such as END IF or UNION ALL is handled only once.
			i = handle(i);
		}
		return out.toString();
	}

	/**
	 * Writes the token at an index (and any token it takes with it).
	 * @return the index of the last token used
	 */
	private int handle(int i) {
		Token token = tokens.get(i);
		Token next = i + 1 < tokens.size() ? tokens.get(i + 1) : null;
		Frame top = frames.isEmpty() ? null : frames.get(frames.size() - 1);
		String w = token.upper;
		if (token.type == LINE_COMMENT) {
			// A line comment runs to the end of its line, so the line has to end after it, or the
			// next token would land inside the comment.
			write(token);
			newline();
			return i;
		}
		if (token.type == BLOCK_COMMENT) {
			write(token);
			// A block comment that spans lines ends the line. A one-line block comment stays
			// inline.
			if (token.text.indexOf('\n') >= 0) {
				newline();
			}
			return i;
		}
		if (token.type == SYMBOL) {
			return symbol(i, token, next);
		}
		if (token.type != WORD) {
			write(token);
			return i;
		}
		// Clause words break lines only outside parentheses or inside a subquery. In EXTRACT(YEAR
		// FROM d) the "(" is followed by YEAR, so FROM stays inline.
		boolean clauseContext = parens.isEmpty() || parens.get(parens.size() - 1).subquery;
		// END closes the innermost frame. With no frame open it falls through and is written as an
		// ordinary word.
		if ("END".equals(w) && top != null) { //$NON-NLS-1$
			frames.remove(frames.size() - 1);
			if (top.kind == CASE_EXPRESSION) {
				write(token);
				return i;
			}
			// Both levels go back to the frame's base, so END lines up with the statement that
			// opened the block, and the following statements continue at that level.
			level = top.base;
			statementLevel = top.base;
			newline();
			write(token);
			// END IF, END LOOP and END CASE are written together, and the second word is consumed
			// by returning i + 1.
			if (next != null && next.type == WORD && ("IF".equals(next.upper) || "LOOP".equals(next.upper) //$NON-NLS-1$ //$NON-NLS-2$
					|| "CASE".equals(next.upper))) { //$NON-NLS-1$
				write(next);
				return i + 1;
			}
			return i;
		}
		if ("CASE".equals(w)) { //$NON-NLS-1$
			// A CASE is a statement only when it starts a statement inside a block. In SELECT CASE
			// ... the SELECT has already cleared statementStart, so that CASE is an expression and
			// its END stays inline.
			boolean statement = statementStart && !frames.isEmpty();
			write(token);
			frames.add(new Frame(statement ? CASE_STATEMENT : CASE_EXPRESSION, statementLevel));
			return i;
		}
		if ("WHEN".equals(w) && top != null) { //$NON-NLS-1$
			// In CASE x WHEN ..., the first WHEN does not start a statement (x came before it), so
			// noBranch is what makes it start a line. In a handler section, a WHEN counts only at
			// the start of a statement.
			if (top.kind == CASE_STATEMENT && (statementStart || top.noBranch)
					|| top.kind == BODY && top.inException && statementStart) {
				top.noBranch = false;
				level = top.base + 1;
				newline();
			}
			write(token);
			return i;
		}
		if ("THEN".equals(w) && top != null && top.kind != CASE_EXPRESSION) { //$NON-NLS-1$
			write(token);
			// Branch bodies go one level below their branch word. An IF at base 1 puts its body at
			// 2. A CASE statement or handler at base 1 has WHEN at 2 and its body at 3.
			openLine(top.kind == IF ? top.base + 1 : top.base + 2);
			return i;
		}
		if (("ELSIF".equals(w) || "ELSEIF".equals(w)) && top != null && top.kind == IF) { //$NON-NLS-1$ //$NON-NLS-2$
			level = top.base;
			newline();
			write(token);
			return i;
		}
		if ("ELSE".equals(w) && top != null && (top.kind == IF || top.kind == CASE_STATEMENT)) { //$NON-NLS-1$
			// For an IF, ELSE lines up with IF. For a CASE statement it lines up with the WHEN
			// lines, one level in.
			level = top.kind == IF ? top.base : top.base + 1;
			newline();
			write(token);
			openLine(level + 1);
			return i;
		}
		// Outside any block, or past the start of a statement, IF is an ordinary word.
		if ("IF".equals(w) && statementStart && !frames.isEmpty()) { //$NON-NLS-1$
			write(token);
			frames.add(new Frame(IF, statementLevel));
			return i;
		}
		if ("LOOP".equals(w)) { //$NON-NLS-1$
			write(token);
			// The frame's base is the level of the statement holding LOOP. For FOR i IN 1..3 LOOP,
			// END LOOP lines up with FOR.
			frames.add(new Frame(LOOP, statementLevel));
			openLine(statementLevel + 1);
			return i;
		}
		if ("DECLARE".equals(w)) { //$NON-NLS-1$
			newline();
			write(token);
			frames.add(new Frame(DECL, statementLevel));
			openLine(statementLevel + 1);
			return i;
		}
		if ("BEGIN".equals(w)) { //$NON-NLS-1$
			// After DECLARE or a header's IS/AS, BEGIN reuses the DECL frame and lines up with it.
			// Otherwise it opens a new BODY frame.
			if (top != null && top.kind == DECL) {
				top.kind = BODY;
				level = top.base;
				newline();
				write(token);
			} else {
				newline();
				write(token);
				frames.add(new Frame(BODY, statementLevel));
			}
			openLine(statementLevel + 1);
			return i;
		}
		// EXCEPTION opens the handler section at the block's base only when it starts a statement
		// inside a BODY frame. The handlers then go one level in.
		if ("EXCEPTION".equals(w) && statementStart && top != null && top.kind == BODY) { //$NON-NLS-1$
			level = top.base;
			newline();
			write(token);
			top.inException = true;
			openLine(top.base + 1);
			return i;
		}
		// The parens check keeps an AS inside parentheses, such as CAST(x AS INT), from opening a
		// declaration part.
		if (("IS".equals(w) || "AS".equals(w)) && headerPending && parens.isEmpty()) { //$NON-NLS-1$ //$NON-NLS-2$
			headerPending = false;
			write(token);
			frames.add(new Frame(DECL, statementLevel));
			openLine(statementLevel + 1);
			return i;
		}
		if (HEADERS.contains(w)) {
			headerPending = true;
		}
		// A set operator gets a line of its own at the clause level. A following ALL is consumed
		// and kept on the same line.
		if (clauseContext && SET_OPERATORS.contains(w)) {
			clauseLine();
			write(token);
			if (next != null && next.type == WORD && "ALL".equals(next.upper)) { //$NON-NLS-1$
				write(next);
				i++;
			}
			newline();
			return i;
		}
		if (clauseContext && isClause(w, next)) {
			clauseLine();
		}
		write(token);
		return i;
	}

	/**
	 * GROUP, ORDER and CONNECT count only when followed by BY, and START only when followed by
	 * WITH. FROM after DELETE and INTO after INSERT or MERGE stay on the statement's line. For
	 * LEFT OUTER JOIN, only LEFT breaks the line: OUTER and JOIN follow a modifier.
	 */
	private boolean isClause(String w, Token next) {
		String before = previous == null ? "" : previous.upper; //$NON-NLS-1$
		if (PAIRED_CLAUSES.contains(w)) {
			return next != null && ("BY".equals(next.upper) || "START".equals(w) && "WITH".equals(next.upper)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		if (!CLAUSES.contains(w)) {
			return false;
		}
		if ("FROM".equals(w)) { //$NON-NLS-1$
			return !"DELETE".equals(before); //$NON-NLS-1$
		}
		if ("INTO".equals(w)) { //$NON-NLS-1$
			return !"INSERT".equals(before) && !"MERGE".equals(before); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if ("JOIN".equals(w)) { //$NON-NLS-1$
			return !JOIN_MODIFIERS.contains(before);
		}
		if (JOIN_MODIFIERS.contains(w)) {
			// A modifier starts a line only if it begins a join chain. In LEFT(name, 3) the next
			// token is "(", so LEFT stays inline.
			return !JOIN_MODIFIERS.contains(before) && next != null && (JOIN_MODIFIERS.contains(next.upper) || "JOIN".equals(next.upper)); //$NON-NLS-1$
		}
		return true;
	}

	private int symbol(int i, Token token, Token next) {
		String s = token.text;
		if (";".equals(s)) { //$NON-NLS-1$
			write(token);
			headerPending = false;
			// Clearing the parens at ";" stops unbalanced parentheses from affecting the next
			// statement.
			parens.clear();
			level = statementLevel;
			newline();
			statementStart = true;
			return i;
		}
		if ("(".equals(s)) { //$NON-NLS-1$
			boolean subquery = next != null && next.type == WORD && ("SELECT".equals(next.upper) || "WITH".equals(next.upper)); //$NON-NLS-1$ //$NON-NLS-2$
			write(token);
			if (subquery) {
				// Example: FROM (SELECT 1 FROM dual) on a level-0 line gives outerLevel 0 and
				// innerLevel 1. The inner SELECT and FROM go to level 1, and ")" goes on its own
				// line at level 0. The new Paren is already on the stack, so the next line uses
				// its innerLevel.
				parens.add(new Paren(true, lineLevel, clauseLevel() + 1));
				level = clauseLevel();
				newline();
			} else {
				// A plain parenthesis keeps the current line's level and does not break the line.
				parens.add(new Paren(false, lineLevel, lineLevel));
			}
			return i;
		}
		// A ")" with no open parenthesis is written as a plain symbol.
		if (")".equals(s) && !parens.isEmpty()) { //$NON-NLS-1$
			Paren paren = parens.remove(parens.size() - 1);
			if (paren.subquery) {
				level = paren.outerLevel;
				newline();
			}
			write(token);
			return i;
		}
		write(token);
		return i;
	}

	/**
	 * The level of clause lines: inside the innermost subquery, else the statement's level.
	 */
	private int clauseLevel() {
		// Plain parentheses are skipped. In (SELECT a FROM t WHERE x IN (1, 2)), the IN list still
		// uses the subquery's clause level.
		for (int k = parens.size() - 1; k >= 0; k--) {
			if (parens.get(k).subquery) {
				return parens.get(k).innerLevel;
			}
		}
		return statementLevel;
	}

	private void clauseLine() {
		level = clauseLevel();
		newline();
	}

	/**
	 * Ends the line; the next line, at the given level, starts a statement.
	 */
	private void openLine(int newLevel) {
		level = newLevel;
		newline();
		statementStart = true;
	}

	private void newline() {
		// This does nothing on an empty line, so repeated calls add only one line break.
		if (!lineEmpty) {
			out.append(StringUtil.LINE_SEPARATOR);
			lineEmpty = true;
		}
	}

	private void write(Token token) {
		// Indentation is written when a line gets its first token, so changes to level made before
		// that point still apply. lineLevel records the level that was used.
		if (lineEmpty) {
			for (int k = 0; k < level; k++) {
				out.append(INDENT);
			}
			lineLevel = level;
		} else if (needSpace(previous, token)) {
			out.append(' ');
		}
		if (statementStart) {
			statementStart = false;
			// The first token of a statement sets statementLevel to the level of the line it is
			// on. Later blocks and clause lines take their base from it.
			statementLevel = lineEmpty ? level : lineLevel;
		}
		out.append(token.text);
		lineEmpty = false;
		previous = token;
	}

	private boolean needSpace(Token before, Token token) {
		if (before == null) {
			return false;
		}
		String b = before.text;
		String t = token.text;
		if (token.type == SYMBOL && (",".equals(t) || ";".equals(t) || ")".equals(t) || ".".equals(t) || "%".equals(t) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				|| "@".equals(t) || "..".equals(t))) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		if (before.type == SYMBOL && ("(".equals(b) || ".".equals(b) || "%".equals(b) || "@".equals(b) || ":".equals(b) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				|| "..".equals(b))) { //$NON-NLS-1$
			return false;
		}
		if (token.type == SYMBOL && "(".equals(t)) { //$NON-NLS-1$
			// "(" gets a space after a keyword, as in IN (1, 2), but not after another word or a
			// double-quoted name, as in NVL(a, b).
			return !(before.type == WORD && !KEYWORDS.contains(before.upper) || before.type == QUOTED && before.text.startsWith("\"")); //$NON-NLS-1$
		}
		return true;
	}

	private static boolean isWordChar(char c) {
		// "." is not a word character, so 1.5 becomes the tokens 1, . and 5. needSpace then puts
		// no spaces around the ".", which gives back 1.5.
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	private static List<Token> tokenize(String sql) {
		List<Token> list = new ArrayList<Token>();
		int length = sql.length();
		int i = 0;
		while (i < length) {
			char c = sql.charAt(i);
			// Whitespace and byte order marks are dropped here, and needSpace and newline rebuild
			// the layout.
			if (Character.isWhitespace(c) || c == '\uFEFF') {
				i++;
			} else if (c == '-' && i + 1 < length && sql.charAt(i + 1) == '-') {
				int end = i;
				// The comment stops before the line break and does not include it.
				while (end < length && sql.charAt(end) != '\n' && sql.charAt(end) != '\r') {
					end++;
				}
				list.add(new Token(LINE_COMMENT, sql.substring(i, end)));
				i = end;
			} else if (c == '/' && i + 1 < length && sql.charAt(i + 1) == '*') {
				int end = sql.indexOf("*/", i + 2); //$NON-NLS-1$
				// A block comment that is never closed runs to the end of the text.
				end = end < 0 ? length : end + 2;
				list.add(new Token(BLOCK_COMMENT, sql.substring(i, end)));
				i = end;
			} else if (c == '\'' || c == '"' || c == '`') {
				int end = i + 1;
				while (end < length) {
					if (sql.charAt(end) == c) {
						// Inside '...' and "...", a doubled quote is part of the literal, as in
						// 'it''s'. Back-quotes have no doubling. A literal that is never closed
						// runs to the end of the text.
						if (c != '`' && end + 1 < length && sql.charAt(end + 1) == c) {
							end += 2;
							continue;
						}
						end++;
						break;
					}
					end++;
				}
				list.add(new Token(QUOTED, sql.substring(i, Math.min(end, length))));
				i = end;
			} else if (isWordChar(c)) {
				int end = i + 1;
				while (end < length && isWordChar(sql.charAt(end))) {
					end++;
				}
				list.add(new Token(WORD, sql.substring(i, end)));
				i = end;
			} else {
				String two = i + 1 < length ? sql.substring(i, i + 2) : ""; //$NON-NLS-1$
				// Two-character operators are checked first and become one token, so a <= b does
				// not come out as a < = b.
				if (":=".equals(two) || "<=".equals(two) || ">=".equals(two) || "<>".equals(two) || "!=".equals(two) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						|| "||".equals(two) || "=>".equals(two) || "..".equals(two) || "**".equals(two)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					list.add(new Token(SYMBOL, two));
					i += 2;
				} else {
					list.add(new Token(SYMBOL, String.valueOf(c)));
					i++;
				}
			}
		}
		return list;
	}
}
