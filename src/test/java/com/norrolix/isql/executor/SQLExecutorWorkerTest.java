/*
 * Checks SQLExecutorWorker.flashback, which puts a flashback condition after each table reference
 * of every FROM clause. Qualified, quoted, joined and subquery tables get it. FROM inside a
 * function call or a string literal gets nothing, a system_range call gets nothing, and a DELETE
 * statement is returned as it is.
 */
package com.norrolix.isql.executor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Where the worker puts a flashback condition. */
public class SQLExecutorWorkerTest {

    @Test
    public void flashbackGoesAfterEachTableOfEveryFromClauseOnly() {
        String c = "when trxid 5";
        assertEquals("select * from s.t when trxid 5 a, \"U\" when trxid 5 join v when trxid 5 on v.i = a.i where x in (select y from w when trxid 5)",
                SQLExecutorWorker.flashback("select * from s.t a, \"U\" join v on v.i = a.i where x in (select y from w)", c));
        assertEquals("select extract(year from d), 'from x' from system_range(1, 3), (select 1 from dual when trxid 5) z",
                SQLExecutorWorker.flashback("select extract(year from d), 'from x' from system_range(1, 3), (select 1 from dual) z", c));
        assertEquals("delete from t", SQLExecutorWorker.flashback("delete from t", c));
    }
}
