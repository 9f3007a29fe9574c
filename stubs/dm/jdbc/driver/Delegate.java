/*
 * Stand-in for the database server's JDBC connection and statement classes: each is a proxy over the
 * embedded H2 database's own object that translates the SQL handed to it (SqlTranslator), cancels on
 * DmConnection.reset, and reports a lost connection with the server's error code.
 */
package dm.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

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

    private final Object target;

    /**
     * The connection's proxy (for a statement: its connection's).
     */
    private Connection connection;

    /**
     * The H2 connection.
     */
    private final Connection h2Connection;

    /**
     * The H2 statements of a connection, for reset.
     */
    private final Set<Statement> statements = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Statement, Boolean>()));

    private Delegate(Object target, Connection connection, Connection h2Connection) {
        this.target = target;
        this.connection = connection;
        this.h2Connection = h2Connection;
    }

    /**
     * @param h2 an H2 connection
     * @return its proxy
     */
    static DmConnection connection(Connection h2) {
        Delegate handler = new Delegate(h2, null, h2);
        DmConnection proxy = (DmConnection) Proxy.newProxyInstance(Delegate.class.getClassLoader(), new Class<?>[] { DmConnection.class }, handler);
        handler.connection = proxy;
        return proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (name.equals("equals") && method.getParameterCount() == 1) { //$NON-NLS-1$
            return proxy == args[0];
        } else if (name.equals("hashCode") && method.getParameterCount() == 0) { //$NON-NLS-1$
            return System.identityHashCode(proxy);
        } else if (name.equals("reset") && target == h2Connection) { //$NON-NLS-1$
            List<Statement> running;
            synchronized (statements) {
                running = new ArrayList<Statement>(statements);
            }
            for (Statement st : running) {
                if (!st.isClosed()) {
                    st.cancel();
                }
            }
            return null;
        } else if (name.equals("getConnection") && method.getParameterCount() == 0) { //$NON-NLS-1$
            return connection;
        }
        if (args != null && args.length > 0 && args[0] instanceof String && SQL_METHODS.contains(name)) {
            args[0] = SqlTranslator.translate((String) args[0]);
        }
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw translate(e.getCause());
        }
        if (result instanceof Statement && target == h2Connection) {
            Statement st = (Statement) result;
            statements.add(st);
            Class<?> type = st instanceof CallableStatement ? CallableStatement.class
                    : st instanceof PreparedStatement ? PreparedStatement.class : Statement.class;
            return Proxy.newProxyInstance(Delegate.class.getClassLoader(), new Class<?>[] { type }, new Delegate(st, connection, h2Connection));
        }
        return result;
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
                lost |= h2Connection.isClosed();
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
