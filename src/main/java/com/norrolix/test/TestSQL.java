/*
 * Reads one SQL script from a fixed local path, runs SQLLexer over its text and prints how many
 * statements the lexer counted.
 */
package com.norrolix.test;

import com.norrolix.common.sql.yacc.SQLLexer;
import com.norrolix.common.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

public class TestSQL {

    public static void test(){
        
        String filePath = "C:\\Users\\demo\\Desktop\\tmp2\\1.sql";
        String sql = null;
        try {
            sql = FileUtil.readText(new File(filePath));
        } catch (IOException e1) {
            e1.printStackTrace();
            // Without the file's text there is nothing to lex, so the test stops here.
            return;
        }
        
        SQLLexer lexer = new SQLLexer();
        try {
            lexer.parse(new StringReader(sql));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The count is printed even after a lexing IOException, reflecting whatever input was
        // consumed.
        System.out.println(lexer.getSqlCount());
    }

    public static void main(String[] args) {
        test();
    }

}
