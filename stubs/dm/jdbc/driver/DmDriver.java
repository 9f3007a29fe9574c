/*
 * Stand-in for the database server's JDBC driver dm.jdbc.driver.DmDriver (the server cannot be had): accepts
 * jdbc:dm://host:port and serves it from an embedded H2 database, one file database per host:port in the
 * folder of the system property isql.db.dir (default ./db), created with the user and password of the first
 * login; H2 checks them afterwards. At connect the SYS catalog (Catalog) is installed.
 */
package dm.jdbc.driver;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.util.JdbcUtils;
import org.h2.util.Utils;

/**
 * The JDBC driver of URLs jdbc:dm://host:port.
 */
public class DmDriver implements Driver {

    private static final String PREFIX = "jdbc:dm://"; //$NON-NLS-1$

    private static final String DEFAULT_PORT = "5236"; //$NON-NLS-1$

    /**
     * The system property naming the folder of the database files.
     */
    public static final String DB_DIR = "isql.db.dir"; //$NON-NLS-1$

    static {
        // H2 loads the classes of the catalog's CREATE ALIAS statements; under OSGi it cannot see this bundle.
        JdbcUtils.addClassFactory(new Utils.ClassFactory() {
            @Override
            public boolean match(String name) {
                return name.startsWith(DmDriver.class.getPackage().getName() + '.');
            }

            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                return Class.forName(name, true, DmDriver.class.getClassLoader());
            }
        });
        try {
            DriverManager.registerDriver(new DmDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String address = url.substring(PREFIX.length()).split("[/?]", 2)[0]; //$NON-NLS-1$
        int colon = address.lastIndexOf(':');
        String host = colon < 0 ? address : address.substring(0, colon);
        String port = colon < 0 ? DEFAULT_PORT : address.substring(colon + 1);
        File file = new File(System.getProperty(DB_DIR, "db"), host.toLowerCase(Locale.ROOT) + '_' + port); //$NON-NLS-1$
        Properties login = new Properties();
        for (String key : new String[] { "user", "password" }) { //$NON-NLS-1$ //$NON-NLS-2$
            if (info != null && info.getProperty(key) != null) {
                login.setProperty(key, info.getProperty(key));
            }
        }
        String h2Url = "jdbc:h2:file:" + file.getAbsolutePath(); //$NON-NLS-1$
        Connection h2 = org.h2.Driver.load().connect(h2Url, login);
        try {
            Catalog.install(h2);
        } catch (SQLException e) {
            h2.close();
            throw e;
        }
        return Delegate.connection(h2, h2Url, login);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
