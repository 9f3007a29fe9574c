/*
 * Stand-in for the database server's JDBC statement class: the member beyond java.sql.Statement that the
 * program calls (by reflection) on it.
 */
package dm.jdbc.driver;

import java.sql.Statement;

/**
 * A statement of {@link DmDriver}.
 */
public interface DmStatement extends Statement {

    /**
     * @return the server's execution id of the statement's last run, or null when it has none
     */
    Long getExecId();
}
