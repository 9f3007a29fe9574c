/*
 * Checks SQLResultSet, the lazily read result that LazyResultSetProcessor returns from
 * IJdbcDao.execute, against an in-memory H2 database. Setup binds the session in SessionContext
 * before fetching the DAO. It then creates K, five keyed rows with a clob, and N, one unkeyed row.
 * One test reads rows in steps across a commit while toggling clob retrieval; the other checks
 * when resetUpdatable finds a result editable.
 */
package com.norrolix.common.persistence.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Clob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;

public class SQLResultSetTest {

	private Session session;
	private IJdbcDao dao;

	@Before
	public void connect() {
		session = new Session();
		session.setJdbcURL("jdbc:h2:mem:resultset"); //$NON-NLS-1$
		session.setDriverClass("org.h2.Driver"); //$NON-NLS-1$
		session.setUserName("SA"); //$NON-NLS-1$
		session.connect();
		SessionContext.setCurrentSession(session);
		dao = (IJdbcDao) DaoFactory.getDao(IJdbcDao.class);
		run("create table K(ID int primary key, NAME varchar(10), DOC clob)"); //$NON-NLS-1$
		run("create table N(NAME varchar(10))"); //$NON-NLS-1$
		run("insert into K select X, 'n' || X, 'doc' from system_range(1, 5)"); //$NON-NLS-1$
		run("insert into N values ('a')"); //$NON-NLS-1$
	}

	@After
	public void close() {
		SessionContext.setCurrentSession(null);
		session.close();
	}

	/**
	 * Runs DDL and DML through the same lazy processor and drops whatever it returns.
	 */
	private void run(String sql) {
		dao.execute(sql, new LazyResultSetProcessor());
	}

	/** 和结果表格一样经IJdbcDao与LazyResultSetProcessor取得结果集 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private SQLResultSet query(String sql) {
		// The raw casts let the processor's result be taken as an SQLResultSet.
		return (SQLResultSet) dao.execute(sql, (ResultSetProcessor) new LazyResultSetProcessor());
	}

	@Test
	public void rowsAreFetchedPageByPageAcrossCommits() throws Exception {
		SQLResultSet rs = query("select ID, NAME, DOC from K order by ID"); //$NON-NLS-1$
		rs.setRetrieveClobValue(false);
		assertEquals("NAME", rs.getColumnNames()[1]); //$NON-NLS-1$
		for (int i = 1; i <= 2; i++) {
			assertTrue(rs.hasNext());
			assertEquals(i, rs.next().getValue(0));
		}
		// After two next() calls the JDBC cursor stands on row 2, so rows are pulled one at a time
		// rather than all read ahead.
		assertEquals(2, rs.getResultSet().getRow());
		// The commit in the middle must leave the open cursor usable, since the loop below still
		// reads rows 3 to 5.
		rs.commit();
		// With retrieval on, the clob comes back as its text "doc".
		rs.setRetrieveClobValue(true);
		int count = 2;
		while (rs.hasNext()) {
			SQLRow row = rs.next();
			assertEquals("doc", row.getValue(2)); //$NON-NLS-1$
			count++;
		}
		// Two rows read before the commit plus three after make five, all of K.
		assertEquals(5, count);
		// The export table name is taken from the single table in the FROM clause.
		assertEquals("K", rs.getExportTableName()); //$NON-NLS-1$
		rs.close();
		assertTrue(rs.getResultSet().isClosed());

		rs = query("select DOC from K"); //$NON-NLS-1$
		rs.setRetrieveClobValue(false);
		// With retrieval off, the value is the JDBC Clob object itself rather than its text.
		assertTrue(rs.next().getValue(0) instanceof Clob);
		rs.close();
	}

	@Test
	public void onlyKeyedSingleTableResultsAreUpdatable() {
		SQLResultSet rs = query("select NAME, ID from K"); //$NON-NLS-1$
		// A fresh result is not updatable until resetUpdatable examines it.
		assertFalse(rs.isUpdatable());
		rs.resetUpdatable();
		assertTrue(rs.isUpdatable());
		assertEquals("K", rs.getTableName()); //$NON-NLS-1$
		// ID is K's primary key and sits at index 1 of "select NAME, ID". The unique column is
		// therefore found by its position in the select list, counted from 0.
		assertEquals("ID", rs.getUniqueColumnNames().get(0)); //$NON-NLS-1$
		assertEquals(Integer.valueOf(1), rs.getUniqueColumnIndices().get(0));
		rs.close();
		// Each of these statements lacks something: the key column is not selected, N has no key,
		// two tables are joined, or the column is an aggregate. So none is updatable and none has
		// unique columns.
		for (String sql : new String[] { "select NAME from K", "select * from N", //$NON-NLS-1$ //$NON-NLS-2$
				"select K.ID, N.NAME from K, N", "select count(*) from K" }) { //$NON-NLS-1$ //$NON-NLS-2$
			rs = query(sql);
			rs.resetUpdatable();
			assertFalse(sql, rs.isUpdatable());
			assertTrue(sql, rs.getUniqueColumnNames().isEmpty());
			rs.close();
		}
		rs = query("select * from K"); //$NON-NLS-1$
		// With setMpp(true), even select * from K, which includes its key, is not updatable.
		rs.setMpp(true);
		rs.resetUpdatable();
		assertFalse(rs.isUpdatable());
		rs.close();
	}
}
