/*
 * Checks how SQLLexer cuts a script into statements. In batch mode, ParseUtil.parseSqls collects
 * the statement texts and their offsets. In incremental mode, each statement and the end of input
 * go to a listener, and nothing is collected.
 */
package com.norrolix.common.sql.yacc;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.norrolix.common.sql.ParseUtil;

public class SQLLexerTest {

    /**
     * The script mixes the cases that must not split a statement: semicolons in comments, in
     * single- and double-quoted text, and inside a procedure body. A line holding only "/" ends
     * the update, and the last select has no terminator at all.
     */
    private static final String SCRIPT = "-- head; comment\n"
            + "select 'a;b', \"c;d\" from t; /* x; */ insert into t values(1);\n"
            + "create or replace procedure p(a int) as\n  v int;\nbegin\n"
            + "  if a > 0 then v := case when a > 1 then 1 else 2 end; end if;\nend p;\n"
            + "update t set a = 1\n/\nselect * from ";

    @Test
    public void splitsScriptIntoStatementsWithOffsets() {
        SQLLexer lexer = ParseUtil.parseSqls(SCRIPT);
        List<String> sqls = lexer.getSqls();
        // The leading comment yields no statement, so five statements come out of the script.
        assertEquals(5, lexer.getSqlCount());
        assertEquals("select 'a;b', \"c;d\" from t", sqls.get(0));
        assertEquals("insert into t values(1)", sqls.get(1));
        assertEquals("create or replace procedure p(a int) as\n  v int;\nbegin\n"
                + "  if a > 0 then v := case when a > 1 then 1 else 2 end; end if;\nend p;", sqls.get(2));
        // A statement ended by "/" keeps the newline that comes before the slash.
        assertEquals("update t set a = 1\n", sqls.get(3));
        // the last statement keeps its trailing blank, so a cursor after it is still inside
        assertEquals("select * from ", sqls.get(4));
        assertEquals(SCRIPT.length(), lexer.getSqlPositions().get(4).endOffset);
        for (int i = 0; i < sqls.size(); i++) {
            SQLLexer.SqlPosition p = lexer.getSqlPositions().get(i);
            // Each offset pair cuts exactly its statement's text out of the script.
            assertEquals(sqls.get(i), SCRIPT.substring(p.startOffset, p.endOffset));
        }
    }

    @Test
    public void incrementalModeReportsEachStatementAndTheEnd() throws Exception {
        final List<String> found = new ArrayList<String>();
        SQLLexer lexer = new SQLLexer();
        lexer.setIncrement(true);
        lexer.setSqlLexerListener(new SQLLexer.SQLLexerListener() {
            public void sqlStatementFound(String sql, SQLLexer.SqlPosition sqlPosition) {
                found.add(sql + "@" + sqlPosition.startOffset);
            }

            public void parseEnd() {
                found.add("end");
            }
        });
        lexer.parse(new StringReader("begin null; end;\nselect 1;"));
        // The block keeps its closing "end;" while the select loses its terminator. The
        // 16-character block line plus its newline put the select at offset 17.
        assertEquals("[begin null; end;@0, select 1@17, end]", found.toString());
        // Incremental mode reports only through the listener, so getSqls stays empty.
        assertEquals(0, lexer.getSqls().size());
    }
}
