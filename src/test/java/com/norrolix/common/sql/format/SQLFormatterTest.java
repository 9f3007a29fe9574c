/*
 * Checks SQLFormatter.format on one line holding a join query with a subquery followed by a
 * procedural block. Each clause starts a new line, and operators and commas get spaces. Subquery
 * and block bodies are indented four spaces per level, and the output ends with a line separator.
 */
package com.norrolix.common.sql.format;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.norrolix.common.util.StringUtil;

public class SQLFormatterTest {

    @Test
    public void putsClausesOnTheirOwnLinesAndIndentsNesting() {
        String formatted = SQLFormatter.format("select a,count(*) from t1 left join t2 on t1.id=t2.id "
                + "where a in (select b from t3 where c>1) group by a;begin if x then null; end if; end;");
        assertEquals(String.join(StringUtil.LINE_SEPARATOR,
                "select a, count(*)",
                "from t1",
                "left join t2 on t1.id = t2.id",
                "where a in (",
                "    select b",
                "    from t3",
                "    where c > 1",
                ")",
                "group by a;",
                "begin",
                "    if x then",
                "        null;",
                "    end if;",
                "end;",
                ""), formatted);
    }
}
