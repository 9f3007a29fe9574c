/*
 * Wraps an open JDBC result set for paged, on-demand reading and decides whether its rows can be
 * edited in place. The constructor reads column metadata, counts the result set against its
 * statement in a shared map, and records a single base table for export. hasNext reads one row
 * ahead into nextRow, and next hands that row out. resetUpdatable reads the mpp flag, so it must
 * follow setMpp. close releases the result set; the statement is closed only with the last result
 * set opened on it.
 */
package com.norrolix.common.persistence.model;

import com.norrolix.common.service.ServiceException;
import com.norrolix.common.sql.util.SQLUtil;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * 查询结果集：包装一个打开的JDBC结果集，记录随表格翻页用hasNext()/next()按需读取。
 * 结果来自单个有主键或唯一索引的基表时可以修改（resetUpdatable()判断）。
 */
public class SQLResultSet {

	/**
	 * 各语句上未关闭的结果集数：一条语句（过程、语句块）可产生多个结果集，最后一个关闭时才关闭语句
	 */
	private static final Map<Statement, Integer> openCounts = new IdentityHashMap<Statement, Integer>();

	private ResultSet resultSet; // JDBC结果集
	private Statement statement; // 产生结果集的语句
	private Connection connection; // 语句所在连接
	private SQLColumn[] columns; // 列描述
	private String[] columnNames; // 列标题
	private String sql; // 产生结果集的SQL
	private boolean retrieveBlobValue = true; // 是否读出BLOB内容
	private boolean retrieveClobValue = true; // 是否读出CLOB内容
	private boolean updatable; // 是否可以修改
	private boolean mpp; // 是否MPP会话的结果
	private String schemaName; // 修改用的基表模式名
	private String tableName; // 修改用的基表名
	private List<String> uniqueColumnNames = new ArrayList<String>(); // 唯一列名
	private List<Integer> uniqueColumnIndices = new ArrayList<Integer>(); // 唯一列序号
	private String exportSchemaName; // 导出用的模式名
	private String exportTableName; // 导出用的表名
	/**
	 * Buffers the row read ahead by hasNext, so repeated hasNext calls never skip rows; null when
	 * nothing is buffered.
	 */
	private SQLRow nextRow; // 已读出、未取走的行
	/**
	 * Once true, hasNext stops touching the JDBC result set, which may already be closed.
	 */
	private boolean end; // 结果集已读完或已关闭

	/**
	 * 包装打开的结果集，读取列描述；结果集由close()关闭
	 * @param resultSet 打开的结果集
	 * @throws SQLException 读取元数据出错
	 */
	public SQLResultSet(ResultSet resultSet) throws SQLException {
		this.resultSet = resultSet;
		// JDBC allows getStatement to return null. That case skips counting and leaves the
		// connection null, which makes commit do nothing and resetUpdatable return non-updatable.
		this.statement = resultSet.getStatement();
		this.connection = statement != null ? statement.getConnection() : null;
		if (statement != null) {
			synchronized (openCounts) {
				// merge starts the count at 1 or adds 1. Example: a block returning two result
				// sets from one statement reaches 2.
				openCounts.merge(statement, 1, Integer::sum);
			}
		}
		ResultSetMetaData rsmd = resultSet.getMetaData();
		int columnCount = rsmd.getColumnCount();
		columns = new SQLColumn[columnCount];
		columnNames = new String[columnCount];
		String[] baseTable = null;
		boolean singleTable = true;
		for (int i = 0; i < columnCount; i++) {
			SQLColumn column = new SQLColumn();
			column.setName(rsmd.getColumnName(i + 1));
			column.setType(rsmd.getColumnType(i + 1));
			column.setTypeName(rsmd.getColumnTypeName(i + 1));
			column.setSize(rsmd.getPrecision(i + 1));
			column.setScale(rsmd.getScale(i + 1));
			column.setAllowNull(rsmd.isNullable(i + 1) != ResultSetMetaData.columnNoNulls);
			columns[i] = column;
			// Titles use labels so aliases show, while SQLColumn keeps the underlying names used
			// for key matching.
			columnNames[i] = rsmd.getColumnLabel(i + 1);
			String[] table = getBaseTable(rsmd, i + 1);
			// A column without a table name, or one from a different schema and table than those
			// before it, makes the result multi-table. Example: columns from S.A, S.A and S.B end
			// with singleTable false, so no export table is recorded.
			if (table == null || baseTable != null && !(table[0].equals(baseTable[0]) && table[1].equals(baseTable[1]))) {
				singleTable = false;
			} else {
				baseTable = table;
			}
		}
		// baseTable is still null for a zero-column result, which leaves both export names null.
		if (singleTable && baseTable != null) {
			exportSchemaName = baseTable[0];
			exportTableName = baseTable[1];
		}
	}

	/**
	 * 取列所属的基表{模式名, 表名}
	 * @return 取不到表名时为null
	 */
	private static String[] getBaseTable(ResultSetMetaData rsmd, int column) {
		try {
			String table = rsmd.getTableName(column);
			if (table == null || table.length() == 0) {
				return null;
			}
			String schema = rsmd.getSchemaName(column);
			// A null schema becomes the empty string so schemas compare with equals;
			// resetUpdatable turns it back into null for metadata lookups.
			return new String[] { schema == null ? "" : schema, table }; //$NON-NLS-1$
		} catch (SQLException e) {
			// A driver that cannot report the table is treated as giving none, so the result
			// becomes non-exportable and non-updatable instead of failing.
			return null;
		}
	}

	public SQLColumn[] getColumns() {
		return columns;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public int getColumnCount() {
		return columns.length;
	}

	/**
	 * 获取JDBC结果集
	 * @return JDBC结果集
	 */
	public ResultSet getResultSet() {
		return resultSet;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * 设置是否读出BLOB内容；为false时行中保留java.sql.Blob对象
	 */
	public void setRetrieveBlobValue(boolean retrieveBlobValue) {
		this.retrieveBlobValue = retrieveBlobValue;
	}

	/**
	 * 设置是否读出CLOB内容；为false时行中保留java.sql.Clob对象
	 */
	public void setRetrieveClobValue(boolean retrieveClobValue) {
		this.retrieveClobValue = retrieveClobValue;
	}

	/**
	 * 是否还有记录；需要时从数据库读取下一行
	 * @return 还有记录时为true
	 */
	public boolean hasNext() {
		if (nextRow != null) {
			return true;
		}
		if (end) {
			return false;
		}
		try {
			if (!resultSet.next()) {
				end = true;
				return false;
			}
			Object[] values = new Object[columns.length];
			for (int i = 0; i < values.length; i++) {
				Object value = resultSet.getObject(i + 1);
				// JDBC LOB positions start at 1, so the whole content is read from position 1 for
				// the reported length.
				if (value instanceof Blob && retrieveBlobValue) {
					Blob blob = (Blob) value;
					value = blob.getBytes(1, (int) blob.length());
				} else if (value instanceof Clob && retrieveClobValue) {
					Clob clob = (Clob) value;
					value = clob.getSubString(1, (int) clob.length());
				}
				values[i] = value;
			}
			nextRow = new SQLRow(values);
			return true;
		} catch (SQLException e) {
			// After a failure, end stays false and nextRow stays null, so the next hasNext call
			// reads from the result set again.
			throw new ServiceException(e);
		}
	}

	/**
	 * 取下一行
	 * @return 行
	 */
	public SQLRow next() {
		// Calls hasNext so that next works without a prior hasNext call. Clearing the buffer makes
		// the following call fetch a fresh row.
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		SQLRow row = nextRow;
		nextRow = null;
		return row;
	}

	/**
	 * 关闭结果集；语句上的结果集都已关闭时也关闭语句。错误忽略
	 */
	public void close() {
		// Setting end first makes hasNext return false afterwards without touching the closed JDBC
		// result set.
		end = true;
		nextRow = null;
		try {
			resultSet.close();
		} catch (SQLException e) {
			// ignore
		}
		Statement stmt = statement;
		// Clearing the field makes a second close skip the count, so one wrapper lowers its
		// statement's count at most once.
		statement = null;
		if (stmt != null) {
			synchronized (openCounts) {
				// Example: with two open result sets on one statement, the first close leaves the
				// count at 1 and returns. The second close drops it to 0, removes the entry and
				// closes the statement.
				if (openCounts.merge(stmt, -1, Integer::sum) > 0) {
					return;
				}
				openCounts.remove(stmt);
			}
			try {
				stmt.close();
			} catch (SQLException e) {
				// ignore
			}
		}
	}

	/**
	 * 获取结果集所在连接
	 * @return 连接
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * 在结果集所在连接上提交
	 */
	public void commit() {
		if (connection != null) {
			try {
				connection.commit();
			} catch (SQLException e) {
				throw new ServiceException(e);
			}
		}
	}

	public boolean isMpp() {
		return mpp;
	}

	public void setMpp(boolean mpp) {
		this.mpp = mpp;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	/**
	 * 判断结果集能否修改：MPP以外、全部列（ROWID/ROWNUM除外）来自同一基表，且结果中含基表的主键或一个唯一索引的全部列
	 */
	public void resetUpdatable() {
		// Each call first clears the previous decision, so any early return leaves the result
		// non-updatable with empty key lists.
		updatable = false;
		schemaName = null;
		tableName = null;
		uniqueColumnNames.clear();
		uniqueColumnIndices.clear();
		if (mpp || connection == null) {
			return;
		}
		try {
			ResultSetMetaData rsmd = resultSet.getMetaData();
			String[] baseTable = null;
			for (int i = 0; i < columns.length; i++) {
				// Columns that SQLUtil.isRowIdOrRowNum accepts are left out of the table check and
				// so never make the result multi-table.
				if (SQLUtil.isRowIdOrRowNum(columns[i])) {
					continue;
				}
				String[] table = getBaseTable(rsmd, i + 1);
				// Unlike the constructor, any column without a table, or from another table, ends
				// the check at once.
				if (table == null || baseTable != null && !(table[0].equals(baseTable[0]) && table[1].equals(baseTable[1]))) {
					return;
				}
				baseTable = table;
			}
			if (baseTable == null) {
				return;
			}
			DatabaseMetaData dmd = connection.getMetaData();
			// An empty schema means the driver gave none. Passing null tells DatabaseMetaData not
			// to narrow the search by schema.
			String schema = baseTable[0].length() == 0 ? null : baseTable[0];
			// 主键列按KEY_SEQ排序
			Map<Integer, String> primaryKey = new TreeMap<Integer, String>();
			ResultSet rs = dmd.getPrimaryKeys(null, schema, baseTable[1]);
			try {
				while (rs.next()) {
					// A TreeMap keyed by KEY_SEQ puts composite key columns in key order whatever
					// order the driver returns. Example: seq 2 'B' followed by seq 1 'A' yields
					// [A, B].
					primaryKey.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} finally {
				rs.close();
			}
			List<String> keyColumns = new ArrayList<String>(primaryKey.values());
			// A primary key counts only if every key column is present in the result. Otherwise,
			// as when the table has no key, unique indexes are tried.
			if (keyColumns.isEmpty() || !findColumns(keyColumns)) {
				// 没有可用主键时找结果中列齐全的唯一索引
				Map<String, List<String>> indexes = new LinkedHashMap<String, List<String>>();
				// Asks for unique indexes only and accepts approximate statistics. Rows with a
				// null index name, such as table statistics rows, are dropped below.
				rs = dmd.getIndexInfo(null, schema, baseTable[1], true, true);
				try {
					while (rs.next()) {
						String indexName = rs.getString("INDEX_NAME"); //$NON-NLS-1$
						String columnName = rs.getString("COLUMN_NAME"); //$NON-NLS-1$
						// NON_UNIQUE is checked again so a non-unique row never joins an index's
						// column list.
						if (indexName == null || columnName == null || rs.getBoolean("NON_UNIQUE")) { //$NON-NLS-1$
							continue;
						}
						// Column rows are grouped by index name in the driver's order, so the
						// first index whose columns are all in the result wins.
						List<String> indexColumns = indexes.get(indexName);
						if (indexColumns == null) {
							indexColumns = new ArrayList<String>();
							indexes.put(indexName, indexColumns);
						}
						indexColumns.add(columnName);
					}
				} finally {
					rs.close();
				}
				boolean found = false;
				for (List<String> indexColumns : indexes.values()) {
					if (findColumns(indexColumns)) {
						found = true;
						break;
					}
				}
				if (!found) {
					return;
				}
			}
			// The stored schema stays the empty string when the driver gave none, unlike the null
			// used for the lookups.
			schemaName = baseTable[0];
			tableName = baseTable[1];
			updatable = true;
		} catch (SQLException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * 在结果列中找齐给定的列，找齐时记为唯一列
	 * @return 全部找到时为true
	 */
	private boolean findColumns(List<String> keyColumns) {
		// Each key name is matched exactly and case-sensitively against the metadata column names,
		// taking the first result column with that name.
		List<Integer> indices = new ArrayList<Integer>();
		for (String keyColumn : keyColumns) {
			int index = -1;
			for (int i = 0; i < columns.length; i++) {
				if (keyColumn.equals(columns[i].getName())) {
					index = i;
					break;
				}
			}
			if (index < 0) {
				return false;
			}
			indices.add(index);
		}
		// The lists are replaced only after every key column is found. Example: key [ID, CODE]
		// against columns NAME, ID, CODE gives indices [1, 2]; against NAME, ID it returns false
		// and changes nothing.
		uniqueColumnNames.clear();
		uniqueColumnNames.addAll(keyColumns);
		uniqueColumnIndices.clear();
		uniqueColumnIndices.addAll(indices);
		return true;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public List<String> getUniqueColumnNames() {
		return uniqueColumnNames;
	}

	public List<Integer> getUniqueColumnIndices() {
		return uniqueColumnIndices;
	}

	public String getExportSchemaName() {
		return exportSchemaName;
	}

	public String getExportTableName() {
		return exportTableName;
	}
}
