/*
 * Stand-in for the database server's JDBC connection and statement classes: each is a proxy over the
 * embedded H2 database's own object that translates the SQL handed to it (SqlTranslator), keeps the catalog
 * tables current for the statements that read them, records the runs of plain statements (Trace) and gives
 * their execution ids (DmStatement.getExecId), cancels on DmConnection.reset, and reports a lost connection
 * with the server's error code. Plain statements are scroll-insensitive in H2, so a run's rows can be counted.
 */
package dm.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The invocation handler of a connection or statement proxy.
 */
final class Delegate implements InvocationHandler {

    /**
     * The error code of a lost connection, one of those the editor offers a reconnect for.
     */
    static final int CONNECTION_LOST = 6001;

    /**
     * H2's error codes of a broken connection or a closed database.
     */
    private static final List<Integer> H2_CONNECTION_LOST = Arrays.asList(90067, 90098, 90121);

    /**
     * Methods whose first argument, a String, is SQL.
     */
    private static final List<String> SQL_METHODS = Arrays.asList("prepareStatement", "prepareCall", "nativeSQL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            "execute", "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    /**
     * Methods that run a statement.
     */
    private static final List<String> RUN_METHODS = Arrays.asList("execute", "executeQuery", "executeUpdate", "executeLargeUpdate"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

    /**
     * The H2 connection or statement.
     */
    private final Object target;

    /**
     * For a statement: the handler of its connection; for a connection: null.
     */
    private final Delegate owner;

    /**
     * Of a connection: its proxy, the database's H2 URL, the login, and the H2 statements made (for reset).
     */
    private Connection proxy;

    private String url;

    private Properties login;

    private final Set<Statement> statements = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Statement, Boolean>()));

    /**
     * Of a prepared statement: its SQL as H2 runs it.
     */
    private String preparedSql;

    /**
     * Of a plain statement: the execution id of its last run, null when it was not recorded.
     */
    private Long execId;

    private Delegate(Object target, Delegate owner) {
        this.target = target;
        this.owner = owner;
    }

    /**
     * @param h2 an H2 connection
     * @param url its URL
     * @param login its user and password
     * @return its proxy
     */
    static DmConnection connection(Connection h2, String url, Properties login) {
        Delegate handler = new Delegate(h2, null);
        handler.url = url;
        handler.login = login;
        DmConnection proxy = (DmConnection) Proxy.newProxyInstance(Delegate.class.getClassLoader(), new Class<?>[] { DmConnection.class }, handler);
        handler.proxy = proxy;
        return proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Delegate conn = owner == null ? this : owner;
        String name = method.getName();
        if (name.equals("equals") && method.getParameterCount() == 1) { //$NON-NLS-1$
            return proxy == args[0];
        } else if (name.equals("hashCode") && method.getParameterCount() == 0) { //$NON-NLS-1$
            return System.identityHashCode(proxy);
        } else if (name.equals("reset") && owner == null) { //$NON-NLS-1$
            reset();
            return null;
        } else if (name.equals("getConnection") && method.getParameterCount() == 0) { //$NON-NLS-1$
            return conn.proxy;
        } else if (name.equals("getExecId") && owner != null) { //$NON-NLS-1$
            return execId;
        } else if (name.equals("getParameterMetaData") && preparedSql != null) { //$NON-NLS-1$
            return parameterMetaData((ParameterMetaData) method.invoke(target, args), (Connection) conn.target);
        } else if (name.equals("createStatement") && owner == null && method.getParameterCount() == 0) { //$NON-NLS-1$
            method = Connection.class.getMethod(name, int.class, int.class);
            args = new Object[] { ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY };
        }
        String sql = preparedSql;
        boolean record = false;
        if (owner != null && preparedSql == null && RUN_METHODS.contains(name) && args != null && args[0] instanceof String) {
            execId = null;
            record = !SqlTranslator.isAnswered((String) args[0]);
        }
        if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(name)) {
            sql = SqlTranslator.translate((String) args[0]);
            args[0] = sql;
        } else if (!name.startsWith("execute")) { //$NON-NLS-1$
            sql = null;
        }
        if (sql != null && SqlTranslator.readsCatalog(sql)) {
            Catalog.refresh(conn.url, conn.login);
        }
        Trace.Run run = record && !SqlTranslator.readsCatalog(sql) ? Trace.begin((Connection) conn.target, sql) : null;
        Object result;
        long begin = System.nanoTime();
        try {
            result = method.invoke(target, args);
            if (run != null) {
                execId = Trace.end(run, System.nanoTime() - begin, (Statement) target);
            }
        } catch (InvocationTargetException e) {
            throw conn.translate(e.getCause());
        } finally {
            if (sql != null && !name.startsWith("prepare") && SqlTranslator.mayChangeCatalog(sql)) { //$NON-NLS-1$
                Catalog.changed(conn.url);
            }
        }
        if (result instanceof Statement && owner == null) {
            Statement st = (Statement) result;
            statements.add(st);
            Class<?> type = st instanceof CallableStatement ? CallableStatement.class
                    : st instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
            Delegate handler = new Delegate(st, this);
            handler.preparedSql = name.startsWith("prepare") ? sql : null; //$NON-NLS-1$
            return Proxy.newProxyInstance(Delegate.class.getClassLoader(), new Class<?>[] { type, DmStatement.class }, handler);
        }
        return result;
    }

    private static final Pattern INSERT = Pattern.compile(
            "(?is)\\s*insert\\s+into\\s+(?:\"?(\\w+)\"?\\.)?\"?(\\w+)\"?\\s*\\(([^)]*)\\)\\s*values\\s*\\(([^)]*)\\)\\s*"); //$NON-NLS-1$

    /**
     * H2 reports every parameter's nullability as unknown; the server knows that a parameter of an
     * INSERT with a column list that goes into a NOT NULL column takes no NULL.
     */
    private ParameterMetaData parameterMetaData(ParameterMetaData meta, Connection connection) throws SQLException {
        Set<Integer> notNull = new HashSet<Integer>();
        Matcher m = INSERT.matcher(preparedSql);
        if (m.matches()) {
            String[] columns = m.group(3).split(","); //$NON-NLS-1$
            String[] values = m.group(4).split(","); //$NON-NLS-1$
            try (PreparedStatement ps = connection.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS" //$NON-NLS-1$
                    + " WHERE TABLE_SCHEMA = COALESCE(?, SCHEMA()) AND TABLE_NAME = ? AND IS_NULLABLE = 'NO'")) { //$NON-NLS-1$
                ps.setString(1, m.group(1) == null ? null : m.group(1).toUpperCase());
                ps.setString(2, m.group(2).toUpperCase());
                Set<String> required = new HashSet<String>();
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        required.add(rs.getString(1));
                    }
                }
                int n = 0;
                for (int i = 0; i < values.length && i < columns.length; i++) {
                    if (values[i].trim().equals("?")) { //$NON-NLS-1$
                        n++;
                        if (required.contains(columns[i].trim().replace("\"", "").toUpperCase())) { //$NON-NLS-1$ //$NON-NLS-2$
                            notNull.add(n);
                        }
                    }
                }
            }
        }
        return (ParameterMetaData) Proxy.newProxyInstance(Delegate.class.getClassLoader(), new Class<?>[] { ParameterMetaData.class },
                (p, method, a) -> method.getName().equals("isNullable") && notNull.contains(a[0]) //$NON-NLS-1$
                        ? ParameterMetaData.parameterNoNulls : method.invoke(meta, a));
    }

    /**
     * Cancels the running statements of this connection.
     */
    private void reset() throws SQLException {
        List<Statement> made;
        synchronized (statements) {
            made = new ArrayList<Statement>(statements);
        }
        for (Statement st : made) {
            if (!st.isClosed()) {
                st.cancel();
            }
        }
    }

    /**
     * A failure of H2 as the server reports it: a broken connection or closed database becomes error
     * {@link #CONNECTION_LOST}.
     */
    private Throwable translate(Throwable t) {
        if (t instanceof SQLException) {
            SQLException e = (SQLException) t;
            boolean lost = H2_CONNECTION_LOST.contains(e.getErrorCode());
            try {
                lost |= ((Connection) target).isClosed();
            } catch (SQLException ignored) {
                lost = true;
            }
            if (lost) {
                return new SQLException("Connection lost: " + e.getMessage(), "08S01", CONNECTION_LOST, e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return t;
    }
}
