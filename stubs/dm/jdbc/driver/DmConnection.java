/*
 * Stand-in for the database server's JDBC connection class: the members beyond java.sql.Connection that the
 * program calls (by reflection) on it.
 */
package dm.jdbc.driver;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A connection of {@link DmDriver}.
 */
public interface DmConnection extends Connection {

    /**
     * Cancels every statement of this connection that is running; the connection stays open.
     * @throws SQLException when a cancel fails
     */
    void reset() throws SQLException;
}
