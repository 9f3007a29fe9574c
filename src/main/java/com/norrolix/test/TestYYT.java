/*
 * Runs the parser with debug output on an incomplete SELECT whose quoted table name holds a single
 * quote. It then prints the parse stack and lpca state that the assistant handler holds after
 * parsing ends.
 */
package com.norrolix.test;

import dm.lexer.NLex;
import dm.lpca.lpca_t;
import dm.parse.YYStack;
import dm.parse.assistant.SqlAssistantNparHandler;
import dm.parse.parse;

import java.io.IOException;
import java.io.StringReader;

public class TestYYT {
    public static void main(String[] args) throws IOException {
        String sql = "select * from \"ss's\" where ";

        // 使用解析器提前做一次解析工作
        NLex lex = new NLex(new StringReader(sql));
        parse np = new parse(lex);
        // The handler is built on the parser before parse() runs, and the state printed afterwards
        // is read from it.
        SqlAssistantNparHandler sqlAssistantNparHandler = new SqlAssistantNparHandler(np);
        
        np.setDebugLevel(1);
        try {
            // Parse errors are ignored on purpose, because the SQL stops after WHERE and the state
            // at the point of failure is what gets printed.
            np.parse();
        } catch (Exception e) {
        
        }
        System.out.println();
        
        YYStack yystack = sqlAssistantNparHandler.getYystack();
        lpca_t lpca = sqlAssistantNparHandler.getLpca();
        
        yystack.print(System.out);
        System.out.println(lpca);
    }
    

}
