/*
 * Holds one login's connection settings, the JDBC connection opened from them, and a map of
 * free-form attributes. connect builds the URL from jdbcURL or from host and port. It instantiates
 * the driver class directly and calls Driver.connect, without going through DriverManager. close
 * cancels running statements through StatementPool before closing the connection. JdbcDao reaches
 * the connection via SessionContext and getConnection, which returns null before connect and after
 * close.
 */
package com.norrolix.common.persistence.session;

import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.service.ServiceException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 数据库会话：一次登录的连接参数和它打开的JDBC连接。
 * 未设置jdbcURL/driverClass时按服务器默认方式连接：jdbc:dm://host:port，驱动dm.jdbc.driver.DmDriver。
 */
public class Session {

	/**
	 * 默认驱动类
	 */
	private static final String DEFAULT_DRIVER_CLASS = "dm.jdbc.driver.DmDriver"; //$NON-NLS-1$

	/**
	 * 默认主机
	 */
	private static final String DEFAULT_HOST = "LOCALHOST"; //$NON-NLS-1$

	/**
	 * 默认端口
	 */
	private static final String DEFAULT_PORT = "5236"; //$NON-NLS-1$

	private String name; // 连接名称
	private String host;
	private String port;
	private String userName;
	private String password;
	private int authType; // 认证方式
	private int osAuthUserType; // 操作系统认证的用户类型
	private String jdbcURL;
	private String driverClass;
	private boolean mpp;
	private boolean globalMpp;
	private boolean productEnvironment; // 是否生产环境
	/**
	 * Reset to false by connect and close; otherwise only the setter changes it.
	 */
	private boolean transactionActive; // 是否有未提交的事务
	/**
	 * Attributes survive close and reconnect, because nothing here clears them.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();
	/**
	 * Null until connect succeeds, and null again after close.
	 */
	private Connection connection;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public int getOsAuthUserType() {
		return osAuthUserType;
	}

	public void setOsAuthUserType(int osAuthUserType) {
		this.osAuthUserType = osAuthUserType;
	}

	public String getJdbcURL() {
		return jdbcURL;
	}

	public void setJdbcURL(String jdbcURL) {
		this.jdbcURL = jdbcURL;
	}

	public String getDriverClass() {
		return driverClass;
	}

	public void setDriverClass(String driverClass) {
		this.driverClass = driverClass;
	}

	public boolean isMpp() {
		return mpp;
	}

	public void setMpp(boolean mpp) {
		this.mpp = mpp;
	}

	public boolean isGlobalMpp() {
		return globalMpp;
	}

	public void setGlobalMpp(boolean globalMpp) {
		this.globalMpp = globalMpp;
	}

	public boolean isProductEnvironment() {
		return productEnvironment;
	}

	public void setProductEnvironment(boolean productEnvironment) {
		this.productEnvironment = productEnvironment;
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}

	public void setTransactionActive(boolean transactionActive) {
		this.transactionActive = transactionActive;
	}

	/**
	 * 获取会话属性
	 * @param key 属性名
	 * @return 属性值，没有时为null
	 */
	public Object get(String key) {
		return attributes.get(key);
	}

	/**
	 * 设置会话属性
	 * @param key 属性名
	 * @param value 属性值
	 */
	public void set(String key, Object value) {
		attributes.put(key, value);
	}

	/**
	 * 获取连接URL：显式设置的jdbcURL，否则jdbc:dm://host:port
	 * @return 连接URL
	 */
	private String getURL() {
		// A non-blank jdbcURL takes precedence and is trimmed, so host and port are then ignored.
		if (jdbcURL != null && jdbcURL.trim().length() > 0) {
			return jdbcURL.trim();
		}
		String h = host == null || host.trim().length() == 0 ? DEFAULT_HOST : host.trim();
		String p = port == null || port.trim().length() == 0 ? DEFAULT_PORT : port.trim();
		return "jdbc:dm://" + h + ":" + p; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * 打开连接；已连接时不做任何事。失败时抛出ServiceException
	 */
	public void connect() {
		// Uses isConnect instead of a null check, so a connection that has since been closed is
		// replaced by a new one.
		if (isConnect()) {
			return;
		}
		String className = driverClass == null || driverClass.trim().length() == 0 ? DEFAULT_DRIVER_CLASS
				: driverClass.trim();
		String url = getURL();
		try {
			// The driver is created through its no-argument constructor, loaded by Session's class
			// loader. A missing class, a class that is not a Driver, or a failing constructor each
			// becomes a ServiceException.
			Driver driver = (Driver) Class.forName(className).getDeclaredConstructor().newInstance();
			Properties info = new Properties();
			if (userName != null) {
				info.setProperty("user", userName); //$NON-NLS-1$
			}
			if (password != null) {
				info.setProperty("password", password); //$NON-NLS-1$
			}
			// Driver.connect returns null when the driver does not accept the URL. That case is
			// turned into an SQLException so it surfaces like other connection failures.
			Connection conn = driver.connect(url, info);
			if (conn == null) {
				throw new SQLException("No suitable driver for " + url); //$NON-NLS-1$
			}
			connection = conn;
			// A fresh connection starts with no open transaction.
			transactionActive = false;
		} catch (SQLException e) {
			throw new ServiceException(e);
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * 是否已连接
	 * @return 连接已打开且未关闭时为true
	 */
	public boolean isConnect() {
		try {
			return connection != null && !connection.isClosed();
		} catch (SQLException e) {
			// A connection whose state cannot be read is reported as not connected.
			return false;
		}
	}

	/**
	 * 关闭连接，错误忽略
	 */
	public void close() {
		Connection conn = connection;
		// The field is cleared before anything that can fail, so isConnect is false and
		// getConnection returns null even if closing fails.
		connection = null;
		transactionActive = false;
		if (conn != null) {
			// Running statements are cancelled and closed first, so a query still executing on
			// another thread stops before its connection goes away.
			StatementPool.removeConnection(conn);
			try {
				conn.close();
			} catch (SQLException e) {
				// ignore
			}
		}
	}

	/**
	 * 获取会话的JDBC连接
	 * @return 连接，未连接时为null
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 获取当前模式名：连接的当前模式，取不到时为登录用户名
	 * @return 当前模式名
	 */
	public String getSchema() {
		if (connection != null) {
			try {
				// Connection.getSchema arrived in JDBC 4.1, and older drivers raise
				// AbstractMethodError. That error is caught along with SQLException, and it, like
				// a null schema, falls back to the user name.
				String schema = connection.getSchema();
				if (schema != null) {
					return schema;
				}
			} catch (SQLException | AbstractMethodError e) {
				// 驱动不支持时使用用户名
			}
		}
		return userName;
	}
}
