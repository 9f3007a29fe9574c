/*
 * Stand-in for the database server's execution plans and execution records: answers EXPLAIN with a plan in the
 * server's text form (one operator a line: number, indentation of 2 more spaces a level, #NAME: [cost, rows,
 * bytes]; details) built from the embedded H2 database's own plan of the statement (its EXPLAIN text; a table's
 * rows and bytes are H2's row estimate and the sum of its column sizes, a nested loop costs the outer cost plus
 * outer rows times the inner cost); records each run of a plain statement (execution id, plan, the time H2 took
 * to plan it (its EXPLAIN) and to execute it, the rows it gave or changed) and answers ET(id) and
 * AUTOTRACE(id, level) from that record. H2 times a statement only as a whole, so the steps that carry a time are
 * PLAN and EXECUTE; the operators show their plan lines. V$SQL_NODE_NAME lists the operator names used here.
 */
package dm.jdbc.driver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

/**
 * Plans, execution records and the functions of catalog.sql that answer for them.
 */
public final class Trace {

    /**
     * The operators of the plans and their descriptions.
     */
    private static final String[][] NODES = { { "NSET2", "Result set" }, { "PRJT2", "Projection" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            { "SLCT2", "Selection" }, { "CSCN2", "Full table scan" }, { "SSEK2", "Index seek" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            { "SSCN", "Index scan" }, { "VIEW", "Derived table or view" }, { "CONST VALUES", "Rows of values" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            { "NEST LOOP INNER JOIN2", "Nested loop inner join" }, { "NEST LOOP LEFT JOIN2", "Nested loop left outer join" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            { "HAGR2", "Grouping" }, { "DISTINCT", "Removal of duplicate rows" }, { "SORT3", "Sort" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            { "TOPN2", "Offset and row limit" }, { "UNION", "Union" }, { "UNION ALL", "Union of all rows" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
            { "EXCEPT", "Difference" }, { "INTERSECT", "Intersection" }, { "INSERT", "Insert" }, { "UPDATE", "Update" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
            { "DELETE", "Delete" }, { "MERGE", "Merge" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /**
     * A line of H2's plan that starts a clause (at the line's start): the keyword and the rest.
     */
    private static final Pattern CLAUSE = Pattern.compile("\\(*(SELECT DISTINCT|SELECT|FROM|(?:INNER|LEFT OUTER|RIGHT OUTER|CROSS|NATURAL) JOIN|WHERE|GROUP BY|HAVING|QUALIFY|WINDOW|ORDER BY|OFFSET|FETCH|LIMIT|UPDATE|DELETE FROM|SET|VALUES|WITH)\\b ?(.*)"); //$NON-NLS-1$

    private static final Pattern SET_OPERATION = Pattern.compile("UNION ALL|UNION|EXCEPT|MINUS|INTERSECT"); //$NON-NLS-1$

    private static final Pattern DATA_CHANGE = Pattern.compile("(INSERT|MERGE) INTO (.*)"); //$NON-NLS-1$

    private static final Pattern TABLE = Pattern.compile("^\"((?:[^\"]|\"\")+)\"\\.\"((?:[^\"]|\"\")+)\""); //$NON-NLS-1$

    private static final Pattern COMMENT_ENDS = Pattern.compile("^\\s*/\\*\\s*|\\s*\\*/\\)*\\s*$"); //$NON-NLS-1$

    /**
     * A plan line: its name, its [cost, rows, bytes] and its details.
     */
    private static final Pattern PLAN_LINE = Pattern.compile("\\d+ *#([^:]+): (\\[[^\\]]*\\])(?:; (.*))?"); //$NON-NLS-1$

    /**
     * A statement H2 can plan.
     */
    private static final Pattern PLANNED = Pattern.compile("(?is)[\\s(]*(SELECT|WITH|VALUES|TABLE|INSERT|UPDATE|DELETE|MERGE)\\b.*"); //$NON-NLS-1$

    /**
     * H2's row estimate of a table and the sum of its column sizes.
     */
    private static final String ESTIMATE = "SELECT T.ROW_COUNT_ESTIMATE, (SELECT SUM(LEAST(COALESCE(C.CHARACTER_OCTET_LENGTH, 8), 8000)) " //$NON-NLS-1$
            + "FROM INFORMATION_SCHEMA.COLUMNS C WHERE C.TABLE_SCHEMA = T.TABLE_SCHEMA AND C.TABLE_NAME = T.TABLE_NAME) " //$NON-NLS-1$
            + "FROM INFORMATION_SCHEMA.TABLES T WHERE T.TABLE_SCHEMA = ? AND T.TABLE_NAME = ?"; //$NON-NLS-1$

    private static final AtomicLong IDS = new AtomicLong();

    /**
     * The last runs recorded, by execution id.
     */
    private static final Map<Long, Run> RUNS = Collections.synchronizedMap(new LinkedHashMap<Long, Run>() {
        private static final long serialVersionUID = 1L;

        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Run> eldest) {
            return size() > 1000;
        }
    });

    private Trace() {
    }

    /**
     * A step of a plan.
     */
    private static final class Step {
        final String name;
        final String content;
        final List<Step> kids = new ArrayList<Step>();
        long cost;
        long card = 1;
        long bytes;

        /**
         * A step that takes the numbers of its first input.
         */
        Step(String name, String content, Step... kids) {
            this.name = name;
            String text = content.trim();
            while (text.endsWith(")") && count(text, "(") < count(text, ")")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                text = text.substring(0, text.length() - 1).trim(); // a parenthesis of H2's set operation
            }
            this.content = text;
            for (Step kid : kids) {
                if (kid != null) {
                    this.kids.add(kid);
                }
            }
            if (!this.kids.isEmpty()) {
                cost = this.kids.get(0).cost;
                card = this.kids.get(0).card;
                bytes = this.kids.get(0).bytes;
            }
        }
    }

    /**
     * A table reference of H2's plan: its clause, text, first comment (the index used) and join condition.
     */
    private static final class Source {
        final String kind;
        String text;
        StringBuilder index;
        boolean indexDone;
        String on = ""; //$NON-NLS-1$

        Source(String kind, String text) {
            this.kind = kind;
            this.text = text;
        }
    }

    /**
     * A statement's run.
     */
    static final class Run {
        final long id = IDS.incrementAndGet();
        final String sql;
        List<String> plan = Collections.emptyList();
        long planNanos;
        long executeNanos;
        long rows = -1;

        Run(String sql) {
            this.sql = sql;
        }
    }

    /**
     * H2's own plan of a statement.
     */
    private static String explain(Connection conn, String sql) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("EXPLAIN " + sql)) { //$NON-NLS-1$
            rs.next();
            return rs.getString(1);
        }
    }

    /**
     * A plan in the server's text form.
     * @param conn an H2 connection
     * @param text H2's plan of a statement
     * @return the plan's lines
     * @throws SQLException when the estimates cannot be read
     */
    private static List<String> plan(Connection conn, String text) throws SQLException {
        List<String> lines = Arrays.asList(text.split("\r?\n")); //$NON-NLS-1$
        Matcher m = DATA_CHANGE.matcher(lines.get(0));
        Step root;
        if (m.matches()) {
            List<String> rest = lines.subList(1, lines.size());
            Step source;
            if (rest.get(0).startsWith("VALUES")) { //$NON-NLS-1$
                source = new Step("CONST VALUES", ""); //$NON-NLS-1$ //$NON-NLS-2$
                source.card = rest.stream().filter(l -> l.startsWith("(")).count() + (rest.get(0).trim().length() > 6 ? 1 : 0); //$NON-NLS-1$
            } else {
                source = query(conn, rest);
            }
            root = new Step(m.group(1), m.group(2), source);
        } else if (lines.get(0).startsWith("UPDATE") || lines.get(0).startsWith("DELETE")) { //$NON-NLS-1$ //$NON-NLS-2$
            root = block(conn, lines);
        } else {
            root = new Step("NSET2", "", query(conn, lines)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        List<String> out = new ArrayList<String>();
        render(root, 0, out);
        return out;
    }

    /**
     * A query: its blocks joined by their set operations.
     */
    private static Step query(Connection conn, List<String> lines) throws SQLException {
        Step node = null;
        String operation = null;
        int from = 0;
        for (int i = 0; i <= lines.size(); i++) {
            if (i == lines.size() || SET_OPERATION.matcher(lines.get(i)).matches()) {
                Step block = block(conn, lines.subList(from, i));
                if (node == null) {
                    node = block;
                } else {
                    Step set = new Step(operation.equals("MINUS") ? "EXCEPT" : operation, "", node, block); //$NON-NLS-1$ //$NON-NLS-2$
                    set.cost = node.cost + block.cost;
                    set.card = node.card + block.card;
                    set.bytes = Math.max(node.bytes, block.bytes);
                    node = set;
                }
                operation = i < lines.size() ? lines.get(i) : null;
                from = i + 1;
            }
        }
        return node;
    }

    /**
     * One SELECT, UPDATE or DELETE of H2's plan: its table references, joined, under its clauses.
     */
    private static Step block(Connection conn, List<String> lines) throws SQLException {
        Map<String, StringBuilder> clauses = new LinkedHashMap<String, StringBuilder>();
        List<Source> sources = new ArrayList<Source>();
        String clause = null;
        Source source = null;
        int comments = 0;
        for (String line : lines) {
            Matcher m = CLAUSE.matcher(line);
            if (comments == 0 && m.matches()) {
                clause = m.group(1);
                source = null;
                if (clause.equals("FROM") || clause.endsWith("JOIN") || clause.equals("UPDATE") || clause.equals("DELETE FROM")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                    source = new Source(clause, m.group(2));
                    sources.add(source);
                } else {
                    clauses.put(clause, new StringBuilder(m.group(2)));
                }
                continue;
            }
            String text = line.trim();
            int opened = comments;
            comments += count(text, "/*") - count(text, "*/"); //$NON-NLS-1$ //$NON-NLS-2$
            if (source != null) {
                if (opened == 0 && source.index == null && text.startsWith("/*")) { //$NON-NLS-1$
                    source.index = new StringBuilder();
                }
                if (source.index != null && !source.indexDone) {
                    source.index.append(' ').append(text);
                    source.indexDone = comments == 0;
                } else if (opened == 0 && text.startsWith("ON ")) { //$NON-NLS-1$
                    source.on = text.substring(3);
                } else if (opened == 0 && line.startsWith(")") && source.text.equals("(")) { //$NON-NLS-1$ //$NON-NLS-2$
                    source.text = text.substring(1).trim();
                }
            } else if (clause != null && opened == 0 && comments == 0) {
                clauses.get(clause).append(' ').append(text);
            }
        }

        Step node = null;
        for (Source s : sources) {
            Step leaf = leaf(conn, s);
            if (node == null) {
                node = leaf;
            } else {
                Step join = new Step(s.kind.startsWith("LEFT") || s.kind.startsWith("RIGHT") ? "NEST LOOP LEFT JOIN2" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                        : "NEST LOOP INNER JOIN2", s.on, node, leaf); //$NON-NLS-1$
                join.cost = node.cost + node.card * leaf.cost;
                join.card = node.card * leaf.card;
                join.bytes = node.bytes + leaf.bytes;
                node = join;
            }
        }
        node = wrap("SLCT2", clauses.get("WHERE"), node); //$NON-NLS-1$ //$NON-NLS-2$
        node = wrap("HAGR2", clauses.get("GROUP BY"), node); //$NON-NLS-1$ //$NON-NLS-2$
        node = wrap("SLCT2", clauses.get("HAVING"), node); //$NON-NLS-1$ //$NON-NLS-2$
        StringBuilder select = clauses.get("SELECT"); //$NON-NLS-1$
        if (clauses.containsKey("SELECT DISTINCT")) { //$NON-NLS-1$
            select = clauses.get("SELECT DISTINCT"); //$NON-NLS-1$
            node = new Step("DISTINCT", "", node); //$NON-NLS-1$ //$NON-NLS-2$
        }
        node = wrap("SORT3", clauses.get("ORDER BY"), node); //$NON-NLS-1$ //$NON-NLS-2$
        StringBuilder limit = new StringBuilder();
        for (String key : new String[] { "OFFSET", "FETCH", "LIMIT" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (clauses.containsKey(key)) {
                limit.append(key).append(' ').append(clauses.get(key)).append(' ');
            }
        }
        node = wrap("TOPN2", limit.length() == 0 ? null : limit, node); //$NON-NLS-1$
        node = wrap("PRJT2", select, node); //$NON-NLS-1$
        if (!sources.isEmpty() && !sources.get(0).kind.equals("FROM")) { //$NON-NLS-1$
            StringBuilder set = clauses.get("SET"); //$NON-NLS-1$
            node = new Step(sources.get(0).kind.equals("UPDATE") ? "UPDATE" : "DELETE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    sources.get(0).text + (set == null ? "" : " SET" + set), node); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return node;
    }

    private static Step wrap(String name, CharSequence content, Step node) {
        return content == null ? node : new Step(name, content.toString(), node);
    }

    /**
     * The step of a table reference: a scan or seek by its index comment, with H2's estimates of the table.
     */
    private static Step leaf(Connection conn, Source s) throws SQLException {
        String index = s.index == null ? "" : COMMENT_ENDS.matcher(s.index.toString().trim()).replaceAll(""); //$NON-NLS-1$ //$NON-NLS-2$
        boolean view = s.text.equals("(") || index.startsWith("SELECT"); //$NON-NLS-1$ //$NON-NLS-2$
        String name = view ? "VIEW" : index.endsWith(".tableScan") ? "CSCN2" : index.contains(":") ? "SSEK2" : "SSCN"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        Step step = new Step(name, s.text + (view ? "" : "; " + index)); //$NON-NLS-1$ //$NON-NLS-2$
        Matcher m = TABLE.matcher(s.text);
        if (m.find()) {
            try (PreparedStatement ps = conn.prepareStatement(ESTIMATE)) {
                ps.setString(1, m.group(1).replace("\"\"", "\"")); //$NON-NLS-1$ //$NON-NLS-2$
                ps.setString(2, m.group(2).replace("\"\"", "\"")); //$NON-NLS-1$ //$NON-NLS-2$
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        step.card = rs.getLong(1);
                        step.bytes = rs.getLong(2);
                    }
                }
            }
        }
        step.cost = step.card;
        return step;
    }

    private static int count(String text, String part) {
        int n = 0;
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + part.length())) {
            n++;
        }
        return n;
    }

    private static void render(Step step, int depth, List<String> out) {
        out.add((out.size() + 1) + " ".repeat(3 + 2 * depth) + '#' + step.name + ": [" + step.cost + ", " + step.card + ", " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + step.bytes + ']' + (step.content.isEmpty() ? "" : "; " + step.content.replaceAll("\\s+", " "))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        for (Step kid : step.kids) {
            render(kid, depth + 1, out);
        }
    }

    // ---- the record of runs ----

    /**
     * Before a statement runs: its plan, when H2 can plan it, and the time planning took.
     * @param conn the H2 connection it runs on
     * @param sql the statement as H2 runs it
     * @return the run
     */
    static Run begin(Connection conn, String sql) {
        Run run = new Run(sql);
        if (PLANNED.matcher(sql).matches()) {
            try {
                long begin = System.nanoTime();
                String text = explain(conn, sql);
                run.planNanos = System.nanoTime() - begin;
                run.plan = plan(conn, text);
            } catch (SQLException e) {
                // H2 cannot plan it: the run has no plan
            }
        }
        return run;
    }

    /**
     * After a statement ran: its time and rows; the run is kept under its id.
     * @param run the run
     * @param nanos the time H2 took to execute it
     * @param st its H2 statement
     * @return the execution id
     * @throws SQLException when the result cannot be read
     */
    static long end(Run run, long nanos, Statement st) throws SQLException {
        run.executeNanos = nanos;
        ResultSet rs = st.getResultSet();
        if (rs == null) {
            run.rows = st.getUpdateCount();
        } else if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
            rs.last();
            run.rows = rs.getRow();
            rs.beforeFirst();
        }
        RUNS.put(run.id, run);
        return run.id;
    }

    private static Run run(long id) throws SQLException {
        Run run = RUNS.get(id);
        if (run == null) {
            throw new SQLException("No execution " + id + " is recorded"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return run;
    }

    /**
     * H2 asks a function that returns rows for its columns first, on a connection of this URL.
     */
    private static boolean columnsOnly(Connection conn) throws SQLException {
        return conn.getMetaData().getURL().equals("jdbc:columnlist:connection"); //$NON-NLS-1$
    }

    private static SimpleResultSet lines(String column, List<String> lines) {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn(column, Types.VARCHAR, Integer.MAX_VALUE, 0);
        for (String line : lines) {
            rs.addRow(line);
        }
        return rs;
    }

    // ---- functions named by catalog.sql ----

    /**
     * PLAN_TEXT(sql): the lines of the statement's plan (the answer to EXPLAIN).
     */
    public static ResultSet planText(Connection conn, String sql) throws SQLException {
        return lines("EXPLAIN", columnsOnly(conn) ? Collections.<String> emptyList() : plan(conn, explain(conn, sql))); //$NON-NLS-1$
    }

    /**
     * ET(id): the steps of a recorded run with their times.
     */
    public static ResultSet et(Connection conn, long id) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("SEQ", Types.INTEGER, 10, 0); //$NON-NLS-1$
        rs.addColumn("OP", Types.VARCHAR, Integer.MAX_VALUE, 0); //$NON-NLS-1$
        rs.addColumn("ROWS", Types.BIGINT, 19, 0); //$NON-NLS-1$
        rs.addColumn("TIME(US)", Types.BIGINT, 19, 0); //$NON-NLS-1$
        rs.addColumn("PERCENT", Types.VARCHAR, 10, 0); //$NON-NLS-1$
        if (columnsOnly(conn)) {
            return rs;
        }
        Run run = run(id);
        long total = Math.max(1, run.planNanos + run.executeNanos);
        rs.addRow(1, "PLAN", null, run.planNanos / 1000, String.format(Locale.ROOT, "%.2f%%", 100.0 * run.planNanos / total)); //$NON-NLS-1$ //$NON-NLS-2$
        rs.addRow(2, "EXECUTE", run.rows < 0 ? null : run.rows, run.executeNanos / 1000, //$NON-NLS-1$
                String.format(Locale.ROOT, "%.2f%%", 100.0 * run.executeNanos / total)); //$NON-NLS-1$
        int seq = 3;
        for (String line : run.plan) {
            rs.addRow(seq++, line.replaceFirst("^\\d+ {3}", ""), null, null, null); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return rs;
    }

    /**
     * AUTOTRACE(id, level): a header line, then |NAME|information| lines: from level 1 the plan, always the
     * rows and the time, from level 2 the time of each step.
     */
    public static ResultSet autotrace(Connection conn, long id, int level) throws SQLException {
        List<String> lines = new ArrayList<String>();
        if (!columnsOnly(conn)) {
            Run run = run(id);
            lines.add("Autotrace level " + level + " of execution " + id); //$NON-NLS-1$ //$NON-NLS-2$
            for (String line : level >= 1 ? run.plan : Collections.<String> emptyList()) {
                Matcher m = PLAN_LINE.matcher(line);
                if (m.matches()) {
                    lines.add('|' + m.group(1) + '|' + m.group(2) + (m.group(3) == null ? "" : ' ' + m.group(3).replace('|', '\u00a6')) + '|'); //$NON-NLS-1$
                }
            }
            if (run.rows >= 0) {
                lines.add("|ROWS|" + run.rows + '|'); //$NON-NLS-1$
            }
            if (level >= 2) {
                lines.add("|PLAN TIME(US)|" + run.planNanos / 1000 + '|'); //$NON-NLS-1$
                lines.add("|EXECUTE TIME(US)|" + run.executeNanos / 1000 + '|'); //$NON-NLS-1$
            }
            lines.add("|TIME(US)|" + (run.planNanos + run.executeNanos) / 1000 + '|'); //$NON-NLS-1$
        }
        return lines("AUTOTRACE", lines); //$NON-NLS-1$
    }

    /**
     * SQL_NODE_NAMES(): the operators and their descriptions (V$SQL_NODE_NAME).
     */
    public static ResultSet nodeNames() {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("NAME", Types.VARCHAR, 100, 0); //$NON-NLS-1$
        rs.addColumn("DESC_CONTENT", Types.VARCHAR, 100, 0); //$NON-NLS-1$
        for (String[] node : NODES) {
            rs.addRow((Object[]) node);
        }
        return rs;
    }
}
