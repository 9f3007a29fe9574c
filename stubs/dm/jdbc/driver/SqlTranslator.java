/*
 * Stand-in for the database server's SQL dialect where the embedded H2 database cannot parse it: rewrites
 * `==` to `=` and `a & b` to BITAND(a, b) outside literals, quoted names and comments, drops the flashback
 * clause WHEN TIMESTAMP '…' / WHEN TRXID n after a table name (no history is kept: such a query reads the
 * current data), answers the statements H2 has no counterpart for (the package-member block, EXPLAIN, ET(id),
 * AUTOTRACE(id, level)) with an equivalent H2 statement, and tells which statements read the catalog tables
 * and which may change what they show.
 */
package dm.jdbc.driver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a statement of the server's dialect into one H2 runs.
 */
final class SqlTranslator {

    /**
     * The anonymous block that lists the members of a package (DECLARE … show_para_info(…)): H2 has no
     * packages, so it is answered with its five result columns and no rows.
     */
    private static final Pattern PACKAGE_MEMBERS = Pattern.compile("(?is)\\s*declare\\b.*\\bshow_para_info\\s*\\(.*"); //$NON-NLS-1$

    private static final String NO_PACKAGE_MEMBERS = "SELECT CAST(NULL AS VARCHAR) NAME, CAST(NULL AS VARCHAR) TYPE$, " //$NON-NLS-1$
            + "CAST(NULL AS VARCHAR) IO, CAST(NULL AS VARCHAR) DEF, CAST(NULL AS VARCHAR) RT_TYPE WHERE FALSE"; //$NON-NLS-1$

    /**
     * The server's plan of a statement, the steps of a recorded run, and the trace of a recorded run.
     */
    private static final Pattern EXPLAIN = Pattern.compile("(?is)\\s*EXPLAIN\\s+(?!ANALYZE\\b|PLAN\\b)(.*?)[\\s;]*"); //$NON-NLS-1$

    private static final Pattern ET = Pattern.compile("(?is)\\s*ET\\s*\\(\\s*(\\d+)\\s*\\)[\\s;]*"); //$NON-NLS-1$

    private static final Pattern AUTOTRACE = Pattern.compile("(?is)\\s*AUTOTRACE\\s*\\(\\s*(\\d+)\\s*,\\s*(-?\\d+)\\s*\\)[\\s;]*"); //$NON-NLS-1$

    private static final Pattern FLASHBACK = Pattern.compile("(?i)\\bWHEN\\s+(TIMESTAMP|TRXID)\\b"); //$NON-NLS-1$

    /**
     * Words after which TIMESTAMP '…' / TRXID n is a condition of a CASE, not a flashback clause.
     */
    private static final List<String> NOT_AFTER_FLASHBACK = Arrays.asList("THEN", "AND", "OR", "IS", "IN", "NOT", "LIKE", "BETWEEN"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

    /**
     * A statement that reads the catalog tables.
     */
    private static final Pattern READS_CATALOG = Pattern.compile("(?i)\\bSYS(OBJECTS|COLUMNS|CONS|INDEXES|TEXTS|TABLECOMMENTS|COLUMNCOMMENTS)\\b"); //$NON-NLS-1$

    /**
     * The first word of a statement that only reads or changes data; any other statement may change what
     * the catalog shows.
     */
    private static final Pattern DATA_STATEMENT = Pattern.compile("(?is)(\\s|\\(|--[^\\n]*\\n|/\\*.*?\\*/)*" //$NON-NLS-1$
            + "(SELECT|WITH|VALUES|TABLE|INSERT|UPDATE|DELETE|MERGE|COMMIT|ROLLBACK|EXPLAIN)\\b.*"); //$NON-NLS-1$

    private SqlTranslator() {
    }

    /**
     * @param sql a translated statement
     * @return whether it reads a catalog table
     */
    static boolean readsCatalog(String sql) {
        return READS_CATALOG.matcher(sql).find();
    }

    /**
     * @param sql a translated statement
     * @return whether it may change what the catalog shows (it is not a plain query or data change)
     */
    static boolean mayChangeCatalog(String sql) {
        return !DATA_STATEMENT.matcher(sql).matches();
    }

    /**
     * @param sql a statement as the program sends it
     * @return the statement to hand to H2
     */
    static String translate(String sql) {
        if (sql == null) {
            return null;
        }
        String answer = answer(sql);
        if (answer != null) {
            return answer;
        }
        if (sql.indexOf('=') < 0 && sql.indexOf('&') < 0 && !FLASHBACK.matcher(sql).find()) {
            return sql;
        }
        List<String> tokens = tokenize(sql);
        for (int i = 0; i < tokens.size(); i++) {
            String t = tokens.get(i);
            if (t.equals("==")) { //$NON-NLS-1$
                tokens.set(i, "="); //$NON-NLS-1$
            } else if (t.equals("&")) { //$NON-NLS-1$
                int from = operandStart(tokens, i - 1);
                int to = operandEnd(tokens, i + 1);
                if (from >= 0 && to >= 0) {
                    String call = "BITAND(" + join(tokens, from, i).trim() + ", " + join(tokens, i + 1, to + 1).trim() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    tokens.subList(from, to + 1).clear();
                    tokens.add(from, call);
                    i = from;
                }
            } else if (t.equalsIgnoreCase("WHEN")) { //$NON-NLS-1$
                int end = flashbackEnd(tokens, i);
                if (end > 0) {
                    tokens.subList(i, end + 1).clear();
                }
            }
        }
        return join(tokens, 0, tokens.size());
    }

    /**
     * A statement of the server's own that H2 has no counterpart for, as a whole.
     * @param sql a statement as the program sends it
     * @return the H2 statement that answers it, or null when it is not one of those
     */
    private static String answer(String sql) {
        if (PACKAGE_MEMBERS.matcher(sql).matches()) {
            return NO_PACKAGE_MEMBERS;
        }
        Matcher m = EXPLAIN.matcher(sql);
        if (m.matches()) {
            return "SELECT * FROM SYS.PLAN_TEXT('" + translate(m.group(1)).replace("'", "''") + "')"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        }
        m = ET.matcher(sql);
        if (m.matches()) {
            return "SELECT * FROM SYS.ET(" + m.group(1) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        m = AUTOTRACE.matcher(sql);
        if (m.matches()) {
            return "SELECT * FROM SYS.AUTOTRACE(" + m.group(1) + ", " + m.group(2) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        return null;
    }

    /**
     * @param sql a statement as the program sends it
     * @return whether it is answered here rather than run as it is (then it is no run the server records)
     */
    static boolean isAnswered(String sql) {
        return sql != null && answer(sql) != null;
    }

    /**
     * The last token of a flashback clause WHEN TIMESTAMP '…' / WHEN TRXID n that starts at index i after a
     * name; -1 when there is none there (a WHEN of a CASE).
     */
    private static int flashbackEnd(List<String> tokens, int i) {
        int before = next(tokens, i - 1, -1);
        int kind = next(tokens, i + 1, 1);
        int value = next(tokens, kind + 1, 1);
        if (before < 0 || !isName(tokens.get(before)) || value >= tokens.size()) {
            return -1;
        }
        String k = tokens.get(kind).toUpperCase(Locale.ROOT);
        String v = tokens.get(value);
        if (!(k.equals("TIMESTAMP") && v.startsWith("'") || k.equals("TRXID") && v.matches("\\d+"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return -1;
        }
        int after = next(tokens, value + 1, 1);
        if (after < tokens.size() && (!isName(tokens.get(after)) && !",);".contains(tokens.get(after)) //$NON-NLS-1$
                || NOT_AFTER_FLASHBACK.contains(tokens.get(after).toUpperCase(Locale.ROOT)))) {
            return -1;
        }
        return value;
    }

    /**
     * The index of the first token from i on, going by step, that is no blank; -1 or the size when none.
     */
    private static int next(List<String> tokens, int i, int step) {
        while (i >= 0 && i < tokens.size() && isBlank(tokens.get(i))) {
            i += step;
        }
        return i;
    }

    /**
     * Splits into tokens: blanks, comments, 'literals', "names", $$texts$$, words (letters, digits, _, $, #),
     * `==`, `&&`, and single characters. Joining them gives the text back.
     */
    private static List<String> tokenize(String sql) {
        List<String> tokens = new ArrayList<String>();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            int j = i + 1;
            if (Character.isWhitespace(c)) {
                while (j < n && Character.isWhitespace(sql.charAt(j))) {
                    j++;
                }
            } else if (c == '-' && sql.startsWith("-", j)) { //$NON-NLS-1$
                j = sql.indexOf('\n', j);
                j = j < 0 ? n : j;
            } else if (c == '/' && sql.startsWith("*", j)) { //$NON-NLS-1$
                j = sql.indexOf("*/", j + 1); //$NON-NLS-1$
                j = j < 0 ? n : j + 2;
            } else if (c == '$' && sql.startsWith("$", j)) { //$NON-NLS-1$
                j = sql.indexOf("$$", j + 1); //$NON-NLS-1$
                j = j < 0 ? n : j + 2;
            } else if (c == '\'' || c == '"') {
                while (j < n) {
                    if (sql.charAt(j++) == c) {
                        if (j < n && sql.charAt(j) == c) {
                            j++;
                        } else {
                            break;
                        }
                    }
                }
            } else if (isWordChar(c)) {
                while (j < n && isWordChar(sql.charAt(j))) {
                    j++;
                }
            } else if ((c == '=' || c == '&') && j < n && sql.charAt(j) == c) {
                j++;
            }
            tokens.add(sql.substring(i, j));
            i = j;
        }
        return tokens;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    private static boolean isBlank(String token) {
        return Character.isWhitespace(token.charAt(0)) || token.startsWith("--") || token.startsWith("/*"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static boolean isName(String token) {
        return isWordChar(token.charAt(0)) || token.charAt(0) == '"';
    }

    /**
     * The first token of the operand that ends before index i: a (qualified) name, a number, a parenthesised
     * expression or a function call; -1 when there is none.
     */
    private static int operandStart(List<String> tokens, int i) {
        while (i >= 0 && isBlank(tokens.get(i))) {
            i--;
        }
        if (i < 0) {
            return -1;
        }
        if (tokens.get(i).equals(")")) { //$NON-NLS-1$
            int depth = 0;
            for (; i >= 0; i--) {
                String t = tokens.get(i);
                depth += t.equals(")") ? 1 : t.equals("(") ? -1 : 0; //$NON-NLS-1$ //$NON-NLS-2$
                if (depth == 0) {
                    break;
                }
            }
            if (i > 0 && isName(tokens.get(i - 1))) {
                i--;
            }
            return i;
        }
        if (!isName(tokens.get(i)) && !tokens.get(i).startsWith("'")) { //$NON-NLS-1$
            return -1;
        }
        while (i >= 2 && tokens.get(i - 1).equals(".") && isName(tokens.get(i - 2))) { //$NON-NLS-1$
            i -= 2;
        }
        return i;
    }

    /**
     * The last token of the operand that starts at or after index i; -1 when there is none.
     */
    private static int operandEnd(List<String> tokens, int i) {
        int n = tokens.size();
        while (i < n && isBlank(tokens.get(i))) {
            i++;
        }
        if (i >= n) {
            return -1;
        }
        if (isName(tokens.get(i)) || tokens.get(i).startsWith("'")) { //$NON-NLS-1$
            while (i + 2 < n && tokens.get(i + 1).equals(".") && isName(tokens.get(i + 2))) { //$NON-NLS-1$
                i += 2;
            }
            if (i + 1 < n && tokens.get(i + 1).equals("(")) { //$NON-NLS-1$
                i++;
            } else {
                return i;
            }
        }
        if (!tokens.get(i).equals("(")) { //$NON-NLS-1$
            return -1;
        }
        int depth = 0;
        for (; i < n; i++) {
            String t = tokens.get(i);
            depth += t.equals("(") ? 1 : t.equals(")") ? -1 : 0; //$NON-NLS-1$ //$NON-NLS-2$
            if (depth == 0) {
                return i;
            }
        }
        return -1;
    }

    private static String join(List<String> tokens, int from, int to) {
        StringBuilder text = new StringBuilder();
        for (String t : tokens.subList(from, to)) {
            text.append(t);
        }
        return text.toString();
    }
}
