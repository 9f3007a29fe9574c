/*
 * Exercises JdbcDao and DaoFactory against an in-memory H2 database that is bound as the current
 * session for each test. Setup connects a Session and registers it in SessionContext before any
 * DAO call, because the DAOs take their connection from there; teardown unregisters and closes it.
 * The tests cover how DaoFactory resolves and caches implementations, parameter binding and row
 * mapping through ResultSetProcessor, and that SQL failures and a missing session both surface as
 * ServiceException.
 */
package com.norrolix.common.persistence.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.norrolix.common.persistence.jdbc.ResultSetProcessor;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.service.ServiceException;
import com.norrolix.isql.dao.IColumnDao;
import com.norrolix.isql.dao.ISchemaDao;
import com.norrolix.isql.dao.impl.SchemaDao;

public class JdbcDaoTest {

	private Session session;

	@Before
	public void connect() {
		session = new Session();
		session.setJdbcURL("jdbc:h2:mem:jdbcdao"); //$NON-NLS-1$
		session.setDriverClass("org.h2.Driver"); //$NON-NLS-1$
		session.setUserName("SA"); //$NON-NLS-1$
		session.setPassword(""); //$NON-NLS-1$
		session.connect();
		SessionContext.setCurrentSession(session);
	}

	@After
	public void close() {
		SessionContext.setCurrentSession(null);
		session.close();
	}

	@Test
	public void daoFactoryFindsImplAndFallsBackToSamePackage() {
		Object dao = DaoFactory.getDao(ISchemaDao.class);
		assertTrue(dao instanceof SchemaDao);
		// The second lookup returns the very same instance, so DaoFactory keeps one DAO per
		// interface.
		assertSame(dao, DaoFactory.getDao(ISchemaDao.class));
		// IJdbcDao resolves to JdbcDao, which sits in the interface's own package rather than in
		// an impl package like SchemaDao.
		assertEquals(JdbcDao.class, DaoFactory.getDao(IJdbcDao.class).getClass());
	}

	@Test
	public void selectBindsParametersAndMapsRows() {
		JdbcDao dao = new JdbcDao();
		// Maps each row to "ID:NAME", so the expected lists show both which rows came back and in
		// what order.
		ResultSetProcessor<List<String>> names = new ResultSetProcessor<List<String>>() {
			public List<String> process(ResultSet rs) throws SQLException {
				List<String> list = new ArrayList<String>();
				while (rs.next()) {
					list.add(rs.getInt(1) + ":" + rs.getString(2)); //$NON-NLS-1$
				}
				return list;
			}
		};
		// 不产生结果集的语句把null交给处理器
		ResultSetProcessor<Object> none = new ResultSetProcessor<Object>() {
			public Object process(ResultSet rs) {
				return rs;
			}
		};
		assertNull(dao.execute("create table T(ID int primary key, NAME varchar(20))", none)); //$NON-NLS-1$
		assertNull(dao.execute("insert into T values (1, 'a'), (2, 'b'), (3, 'c')", none)); //$NON-NLS-1$
		// The parameter is the string "2" bound against an int column; it is still compared as a
		// number, so IDs 2 and 3 come back.
		assertEquals(Arrays.asList("2:b", "3:c"), dao.select("select ID, NAME from T where ID >= ? order by ID", //$NON-NLS-1$
				new Object[] { "2" }, names)); //$NON-NLS-1$
		// Parameters may also be passed as a List instead of an array.
		assertEquals(Arrays.asList("1:a"), dao.select("select ID, NAME from T where NAME = ?", Arrays.asList("a"), names)); //$NON-NLS-1$
		// The single-argument select returns a table-like result whose cell holds the driver's own
		// type, so count(*) comes back as the Long 3.
		assertEquals(3L, dao.select("select count(*) from T").getRow(0).getValue(0)); //$NON-NLS-1$
		IColumnDao columnDao = (IColumnDao) DaoFactory.getDao(IColumnDao.class);
		// The table name is given schema-qualified; H2 puts the unqualified T in PUBLIC.
		assertArrayEquals(new Object[] { "ID", "NAME" }, columnDao.getColumnNames("PUBLIC.T").toArray()); //$NON-NLS-1$
	}

	@Test
	public void errorsAreUnchecked() {
		try {
			new JdbcDao().select("select * from NO_SUCH_TABLE"); //$NON-NLS-1$
			fail();
		} catch (ServiceException e) {
			assertTrue(e.getCause() instanceof SQLException);
		}
		SessionContext.setCurrentSession(null);
		try {
			new JdbcDao().select("select 1"); //$NON-NLS-1$
			fail();
		} catch (ServiceException e) {
			// 没有当前会话
		}
	}
}
