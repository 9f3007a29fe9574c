package com.norrolix.common.sql.yacc;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Splits a SQL script into statements.
 * <p>
 * A statement ends at a <code>;</code> (not part of its text) or before a line holding only
 * <code>/</code>, or at the end of the script. Separators inside quotes (<code>'…'</code>,
 * <code>"…"</code>, <code>`…`</code>) and comments (<code>--</code>, <code>/* *&#47;</code>) do not count.
 * A PL/SQL block (a statement starting with BEGIN or DECLARE, or CREATE [OR REPLACE] PROCEDURE,
 * FUNCTION, TRIGGER, PACKAGE, TYPE or CLASS) ends only at the <code>;</code> after the END that
 * closes it, which stays in its text, or at a <code>/</code> line.
 * A statement starting with a back-quote (a script file, <code>`a.sql`</code>) ends at the closing back-quote.
 * <p>
 * Blanks and comments before a statement are skipped; its text is the script text from its first
 * character up to its end, so <code>startOffset + sql.length() == endOffset</code>.
 * In incremental mode each statement goes to the listener as soon as it is found and its text is
 * not kept.
 */
public class SQLLexer {

	/**
	 * Offsets of a statement in the script: its first character and the offset just after its text.
	 */
	public static class SqlPosition {
		public int startOffset;
		public int endOffset;

		public SqlPosition(int startOffset, int endOffset) {
			this.startOffset = startOffset;
			this.endOffset = endOffset;
		}
	}

	/**
	 * Told about each statement as it is found, and about the end of the script.
	 */
	public interface SQLLexerListener {
		void sqlStatementFound(String sql, SqlPosition sqlPosition);

		void parseEnd();
	}

	private static final Set<String> CREATE_MODIFIERS = new HashSet<String>(Arrays.asList("OR", "REPLACE", //$NON-NLS-1$ //$NON-NLS-2$
			"EDITIONABLE", "NONEDITIONABLE")); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Set<String> BLOCK_OBJECTS = new HashSet<String>(Arrays.asList("PROCEDURE", "FUNCTION", //$NON-NLS-1$ //$NON-NLS-2$
			"TRIGGER", "PACKAGE", "TYPE", "CLASS")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	// 其后的 IS/AS 开始声明部分
	private static final Set<String> HEADERS = new HashSet<String>(Arrays.asList("PROCEDURE", "FUNCTION", "PACKAGE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"BODY", "CLASS")); //$NON-NLS-1$ //$NON-NLS-2$
	// END 之后不结束块的词
	private static final Set<String> END_NOT_BLOCK = new HashSet<String>(Arrays.asList("IF", "LOOP", "WHILE", "FOR", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"REPEAT")); //$NON-NLS-1$

	private ArrayList<String> sqls = new ArrayList<String>();
	private ArrayList<SqlPosition> sqlPositions = new ArrayList<SqlPosition>();
	private int sqlCount = 0;
	private boolean increment = false;
	private SQLLexerListener sqlLexerListener;

	// 输入
	private Reader reader;
	private final char[] buffer = new char[8192];
	private int bufferLength = 0;
	private int bufferIndex = 0;
	private final StringBuilder pushback = new StringBuilder();
	// 下一个字符的偏移
	private int offset;

	// 当前语句
	private final StringBuilder text = new StringBuilder();
	private int start;
	private final StringBuilder word = new StringBuilder();
	private int wordCount;
	private boolean createSeen;
	private boolean block;
	private boolean headerPending;
	private boolean pendingEnd;
	private int parenDepth;
	// 块栈，true 表示等待 BEGIN 的声明部分
	private final ArrayList<Boolean> frames = new ArrayList<Boolean>();
	private boolean lineBlank;
	private int lineStartLength;

	public int getSqlCount() {
		return sqlCount;
	}

	public ArrayList<String> getSqls() {
		return sqls;
	}

	public ArrayList<SqlPosition> getSqlPositions() {
		return sqlPositions;
	}

	public void setIncrement(boolean increment) {
		this.increment = increment;
	}

	public void setSqlLexerListener(SQLLexerListener sqlLexerListener) {
		this.sqlLexerListener = sqlLexerListener;
	}

	/**
	 * Reads the whole script and splits it.
	 * @param reader 脚本
	 * @throws IOException 读取失败
	 */
	public void parse(Reader reader) throws IOException {
		this.reader = reader;
		bufferLength = 0;
		bufferIndex = 0;
		pushback.setLength(0);
		offset = 0;
		sqls.clear();
		sqlPositions.clear();
		sqlCount = 0;
		resetStatement();
		lineBlank = true;
		int c;
		while ((c = read()) != -1) {
			char ch = (char) c;
			int pos = offset - 1;
			if (ch == '\n' || ch == '\r') {
				flushWord();
				append(ch);
				lineBlank = true;
				lineStartLength = text.length();
			} else if (Character.isWhitespace(ch) || ch == '\uFEFF') {
				flushWord();
				append(ch);
			} else if (ch == '-' && peek() == '-') {
				flushWord();
				lineBlank = false;
				append(ch);
				while ((c = read()) != -1 && c != '\n' && c != '\r') {
					append((char) c);
				}
				if (c != -1) {
					unread(c);
				}
			} else if (ch == '/' && peek() == '*') {
				flushWord();
				lineBlank = false;
				append(ch);
				append((char) read());
				int previous = 0;
				while ((c = read()) != -1) {
					append((char) c);
					if (previous == '*' && c == '/') {
						break;
					}
					previous = c;
				}
			} else if (ch == '/' && lineBlank && isSlashLine()) {
				flushWord();
				if (start >= 0) {
					text.setLength(lineStartLength);
					emit();
				}
			} else {
				lineBlank = false;
				if (isWordChar(ch)) {
					begin(pos);
					append(ch);
					word.append(ch);
				} else {
					flushWord();
					if (ch == ';') {
						semicolon();
					} else if (ch == '\'' || ch == '"' || ch == '`') {
						begin(pos);
						boolean script = ch == '`' && pos == start;
						token(ch);
						append(ch);
						quoted(ch);
						if (script) {
							emit();
						}
					} else {
						begin(pos);
						token(ch);
						append(ch);
					}
				}
			}
		}
		flushWord();
		if (start >= 0) {
			emit();
		}
		if (sqlLexerListener != null) {
			sqlLexerListener.parseEnd();
		}
	}

	/**
	 * Reads up to the closing quote; a doubled quote is part of the text.
	 */
	private void quoted(char quote) throws IOException {
		int c;
		while ((c = read()) != -1) {
			append((char) c);
			if (c == quote) {
				if (quote != '`' && peek() == quote) {
					append((char) read());
				} else {
					return;
				}
			}
		}
	}

	/**
	 * Whether the '/' just read is alone on its line; if so the rest of the line is consumed.
	 */
	private boolean isSlashLine() throws IOException {
		StringBuilder blanks = new StringBuilder();
		int c;
		while ((c = read()) == ' ' || c == '\t') {
			blanks.append((char) c);
		}
		if (c != -1) {
			unread(c);
		}
		if (c == -1 || c == '\n' || c == '\r') {
			return true;
		}
		for (int i = blanks.length() - 1; i >= 0; i--) {
			unread(blanks.charAt(i));
		}
		return false;
	}

	private void semicolon() {
		if (start < 0) {
			return;
		}
		if (block) {
			if (pendingEnd) {
				pendingEnd = false;
				pop();
			}
			headerPending = false;
			append(';');
			if (frames.isEmpty()) {
				emit();
			}
		} else {
			emit();
		}
	}

	/**
	 * A character that is no part of a word (and no ';').
	 */
	private void token(char ch) {
		if (ch == '(') {
			parenDepth++;
		} else if (ch == ')' && parenDepth > 0) {
			parenDepth--;
		}
		if (pendingEnd) {
			pendingEnd = false;
			pop();
		}
	}

	private void flushWord() {
		if (word.length() == 0) {
			return;
		}
		String w = word.toString().toUpperCase();
		word.setLength(0);
		wordCount++;
		if (wordCount == 1) {
			if ("BEGIN".equals(w) || "DECLARE".equals(w)) { //$NON-NLS-1$ //$NON-NLS-2$
				block = true;
			} else if ("CREATE".equals(w)) { //$NON-NLS-1$
				createSeen = true;
			}
		} else if (createSeen && !CREATE_MODIFIERS.contains(w)) {
			createSeen = false;
			block = BLOCK_OBJECTS.contains(w);
		}
		if (!block) {
			return;
		}
		if (pendingEnd) {
			pendingEnd = false;
			if (END_NOT_BLOCK.contains(w)) {
				return;
			}
			pop();
			if ("CASE".equals(w)) { //$NON-NLS-1$
				return;
			}
		}
		if ("BEGIN".equals(w)) { //$NON-NLS-1$
			if (!frames.isEmpty() && frames.get(frames.size() - 1).booleanValue()) {
				frames.set(frames.size() - 1, Boolean.FALSE);
			} else {
				frames.add(Boolean.FALSE);
			}
		} else if ("DECLARE".equals(w)) { //$NON-NLS-1$
			frames.add(Boolean.TRUE);
		} else if ("CASE".equals(w)) { //$NON-NLS-1$
			frames.add(Boolean.FALSE);
		} else if ("END".equals(w)) { //$NON-NLS-1$
			pendingEnd = true;
		} else if (HEADERS.contains(w)) {
			headerPending = true;
		} else if (("IS".equals(w) || "AS".equals(w)) && headerPending && parenDepth == 0) { //$NON-NLS-1$ //$NON-NLS-2$
			headerPending = false;
			frames.add(Boolean.TRUE);
		}
	}

	private void pop() {
		if (!frames.isEmpty()) {
			frames.remove(frames.size() - 1);
		}
	}

	private void begin(int pos) {
		if (start < 0) {
			start = pos;
		}
	}

	private void append(char ch) {
		if (start >= 0) {
			text.append(ch);
		}
	}

	private void emit() {
		String sql = text.toString();
		SqlPosition sqlPosition = new SqlPosition(start, start + sql.length());
		resetStatement();
		sqlCount++;
		sqlPositions.add(sqlPosition);
		if (!increment) {
			sqls.add(sql);
		}
		if (sqlLexerListener != null) {
			sqlLexerListener.sqlStatementFound(sql, sqlPosition);
		}
	}

	private void resetStatement() {
		text.setLength(0);
		start = -1;
		word.setLength(0);
		wordCount = 0;
		createSeen = false;
		block = false;
		headerPending = false;
		pendingEnd = false;
		parenDepth = 0;
		frames.clear();
		lineStartLength = 0;
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
	}

	private int read() throws IOException {
		int c;
		if (pushback.length() > 0) {
			c = pushback.charAt(pushback.length() - 1);
			pushback.setLength(pushback.length() - 1);
		} else {
			if (bufferIndex >= bufferLength) {
				bufferLength = reader.read(buffer, 0, buffer.length);
				bufferIndex = 0;
				if (bufferLength <= 0) {
					bufferLength = 0;
					return -1;
				}
			}
			c = buffer[bufferIndex++];
		}
		offset++;
		return c;
	}

	private void unread(int c) {
		pushback.append((char) c);
		offset--;
	}

	private int peek() throws IOException {
		int c = read();
		if (c != -1) {
			unread(c);
		}
		return c;
	}
}
