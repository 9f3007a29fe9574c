package com.norrolix.common.sql;

import com.norrolix.common.sql.yacc.SQLLexer;

import java.io.IOException;
import java.io.StringReader;

/**
 * SQL text helpers.
 */
public class ParseUtil {

	private ParseUtil() {
	}

	/**
	 * Splits a script into statements.
	 * @param sql 脚本
	 * @return the lexer holding the statements and their offsets, null for null text
	 */
	public static SQLLexer parseSqls(String sql) {
		if (sql == null) {
			return null;
		}
		SQLLexer lexer = new SQLLexer();
		try {
			lexer.parse(new StringReader(sql));
		} catch (IOException e) {
			return null;
		}
		return lexer;
	}
}
