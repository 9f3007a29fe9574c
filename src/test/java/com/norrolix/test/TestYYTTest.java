package com.norrolix.test;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestYYTTest {

    /**
     * The developer tool parses its statement, which ends after WHERE, and prints the stack as the parser left
     * it at the error (SELECT, select list, FROM list, WHERE on state 0), then the lpca.
     */
    @Test
    public void printsTheStackAtTheError() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        System.setErr(new PrintStream(new ByteArrayOutputStream()));
        try {
            TestYYT.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(text.toString(), text.toString().matches("(?s)\\s*Stack now 0( \\d+){4}\\s+lpca_t.*"));
    }
}
