/*
 * Checks the catalog DAOs that DaoFactory hands out, against one schema S1 built once at class
 * start. Setup drops and recreates S1, so each run sees the same objects. These are three tables
 * linked by foreign keys, primary key, unique and check constraints, an index, comments, a view, a
 * sequence, a synonym, a domain, and two aliases that serve as a function and a procedure. Tests
 * check object listings, column data, name lookup, generated DDL and statement parameters. The
 * session stays registered in SessionContext for the whole class, since the DAOs take their
 * connection from it.
 */
package com.norrolix.isql.dao.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.isql.dao.IColumnDao;
import com.norrolix.isql.dao.IDBLinkDao;
import com.norrolix.isql.dao.IFunctionDao;
import com.norrolix.isql.dao.IParameterDao;
import com.norrolix.isql.dao.IProcDao;
import com.norrolix.isql.dao.ISchemaDao;
import com.norrolix.isql.dao.ISqlAssistantDao;
import com.norrolix.isql.dao.ISqlEditorDao;
import com.norrolix.isql.dao.ITableDao;
import com.norrolix.isql.dao.IViewDao;
import com.norrolix.isql.model.DBObject;
import com.norrolix.isql.model.Parameter;

import plsql.DBObjectType;

/**
 * The DAOs as DaoFactory hands them out, against the database replacement (a fresh database of a test-only
 * port), over objects made with ordinary SQL.
 */
public class DaoCatalogTest {

    /**
     * Opened once and shared by all tests, so every test reads the same objects and none may
     * change them.
     */
    private static Session session;

    @BeforeClass
    public static void createObjects() throws Exception {
        session = new Session();
        session.setHost("LOCALHOST");
        session.setPort("15236");
        session.setUserName("SYSDBA");
        session.setPassword("SYSDBA");
        session.connect();
        SessionContext.setCurrentSession(session);
        // Plain JDBC builds the objects, so the DAOs are checked against data they did not write
        // themselves.
        try (Statement st = session.getConnection().createStatement()) {
            // DROP ... CASCADE lets a rerun start from scratch. SET SCHEMA puts the unqualified
            // names below into S1 and makes S1 the current schema checked later.
            for (String sql : new String[] { "DROP SCHEMA IF EXISTS S1 CASCADE", "CREATE SCHEMA S1", "SET SCHEMA S1",
                    "CREATE TABLE T1(ID INT CONSTRAINT PK1 PRIMARY KEY, NAME VARCHAR(20) CONSTRAINT UK1 UNIQUE, N INT CONSTRAINT CK1 CHECK (N > 0))",
                    "CREATE TABLE T2(ID INT, T1_ID INT, DOC CLOB, CONSTRAINT FK1 FOREIGN KEY (T1_ID) REFERENCES T1(ID) ON DELETE CASCADE)",
                    "CREATE TABLE T3(NOTE INT, T1_NAME VARCHAR(20), CONSTRAINT FK3 FOREIGN KEY (T1_NAME) REFERENCES T1(NAME))",
                    "CREATE INDEX IX1 ON T2(T1_ID, ID DESC)", "COMMENT ON TABLE T1 IS 'people'", "COMMENT ON COLUMN T1.NAME IS 'full name'",
                    "CREATE VIEW V1 AS SELECT ID, NAME FROM T1", "CREATE SEQUENCE SQ1 START WITH 5", "CREATE SYNONYM SY1 FOR T1",
                    "CREATE DOMAIN DM1 AS DECIMAL(10,2) DEFAULT 1 CHECK (VALUE > 0)",
                    "CREATE ALIAS F1 FOR 'java.lang.Integer.parseInt(java.lang.String)'", "CREATE ALIAS P1 FOR 'java.lang.System.gc'" }) {
                st.execute(sql);
            }
        }
    }

    @AfterClass
    public static void close() {
        session.close();
        SessionContext.setCurrentSession(null);
    }

    /**
     * Looks the name up through getDBObjects and returns the first object of the given type. When
     * none matches, it fails the test with the name and type.
     */
    private static DBObject object(String name, String type) {
        for (DBObject o : DaoFactory.getDao(ISqlEditorDao.class).getDBObjects(name)) {
            if (o.getDBObjType().equals(type)) {
                return o;
            }
        }
        throw new AssertionError(name + " " + type);
    }

    /**
     * Generates the DDL of the named object of that type.
     */
    private static String definition(String name, String type) {
        return DaoFactory.getDao(ISqlEditorDao.class).getDBObjectDefinition(object(name, type));
    }

    /**
     * Joins the first two fields of each row with a dot. The schema listing has null in the first
     * field, which gives "null.S1".
     */
    private static List<String> names(List<String[]> rows) {
        List<String> names = new ArrayList<String>();
        for (String[] row : rows) {
            names.add(row[0] + "." + row[1]);
        }
        return names;
    }

    @Test
    public void schemasAndTheObjectListsOfASchema() {
        // Each schema name maps to two ids, and both are passed to the per-schema listings.
        Map<String, Integer[]> schemas = DaoFactory.getDao(ISchemaDao.class).getSchNameIdPid();
        Integer[] s1 = schemas.get("S1");
        // The first id equals the current schema's id, which SET SCHEMA made S1.
        assertEquals(s1[0].intValue(), DaoFactory.getDao(ISchemaDao.class).getCurrentSchID());
        assertEquals(Arrays.asList("T1", "T2", "T3"), DaoFactory.getDao(ITableDao.class).getSchemaTableNames(s1[0], s1[1]));
        assertTrue(DaoFactory.getDao(ITableDao.class).getTableNames().containsAll(Arrays.asList("T1", "T2")));
        assertEquals(Arrays.asList("V1"), DaoFactory.getDao(IViewDao.class).getSchemaViewNames(s1[0], s1[1]));
        assertEquals(Arrays.asList("V1"), DaoFactory.getDao(IViewDao.class).getViewNames());
        assertEquals(Arrays.asList("F1"), DaoFactory.getDao(IFunctionDao.class).getSchemaFunctionNames(s1[0], s1[1]));
        // F1, an alias of a method returning a value, is listed as a function; P1, an alias of a
        // void method, is listed as a procedure.
        assertEquals(Arrays.asList("P1"), DaoFactory.getDao(IProcDao.class).getProcNames());
        assertTrue(DaoFactory.getDao(IDBLinkDao.class).getLinkNames().isEmpty());
    }

    @Test
    public void columnNamesAndComments() {
        IColumnDao dao = DaoFactory.getDao(IColumnDao.class);
        // Column names come in declaration order for a schema-qualified table name.
        assertEquals(Arrays.asList("ID", "NAME", "N"), dao.getColumnNames("S1.T1"));
        assertEquals("full name", dao.getColumnComment("S1", "T1", "NAME"));
        // A column without a comment gives null rather than an empty string.
        assertNull(dao.getColumnComment("S1", "T1", "ID"));
    }

    @Test
    public void objectsOfAPlainAndAQualifiedName() {
        ISqlEditorDao dao = DaoFactory.getDao(ISqlEditorDao.class);
        // The lower-case, unqualified "t1" still matches T1; a user table has the type code
        // "UTAB".
        List<DBObject> plain = dao.getDBObjects("t1");
        assertEquals(1, plain.size());
        assertEquals("S1", plain.get(0).getSchName());
        assertEquals("UTAB", plain.get(0).getDBObjType());
        // A schema-qualified constraint name resolves to the constraint itself, with "F" as the
        // foreign-key constraint type.
        List<DBObject> qualified = dao.getDBObjects("S1.FK1");
        assertEquals(1, qualified.size());
        assertEquals("F", qualified.get(0).getConsType());
    }

    @Test
    public void definitionsOfTablesAndTheirParts() {
        String table = definition("T1", "UTAB");
        // Table DDL is quoted and schema-qualified, and it carries the comments as separate
        // COMMENT ON statements.
        assertTrue(table, table.startsWith("CREATE CACHED TABLE \"S1\".\"T1\"("));
        assertTrue(table, table.contains("COMMENT ON TABLE \"S1\".\"T1\" IS 'people';"));
        assertTrue(table, table.contains("COMMENT ON COLUMN \"S1\".\"T1\".\"NAME\" IS 'full name';"));
        // A table's DDL ends with its indexes, in the same text the index produces on its own
        // below, with each column's direction spelled out.
        assertTrue(definition("T2", "UTAB").endsWith("CREATE INDEX \"S1\".\"IX1\" ON \"S1\".\"T2\"(\"T1_ID\" ASC, \"ID\" DESC);"));
        assertEquals("CREATE INDEX \"S1\".\"IX1\" ON \"S1\".\"T2\"(\"T1_ID\" ASC, \"ID\" DESC);", definition("IX1", "INDEX"));
        assertEquals("alter table \"S1\".\"T1\" add constraint \"PK1\" primary key(\"ID\")", definition("PK1", "CONS"));
        // The double space before "unique" and "check" is part of the expected text, so any change
        // to that spacing breaks these checks.
        assertEquals("alter table \"S1\".\"T1\" add constraint \"UK1\"  unique(\"NAME\")", definition("UK1", "CONS"));
        // ON DELETE CASCADE from the foreign key is carried into the DDL, while FK3 has no delete
        // rule and so no such clause.
        assertEquals("alter table \"S1\".\"T2\" add constraint \"FK1\" foreign key(\"T1_ID\") references \"S1\".\"T1\"(\"ID\") on delete cascade",
                definition("FK1", "CONS"));
        assertEquals("alter table \"S1\".\"T3\" add constraint \"FK3\" foreign key(\"T1_NAME\") references \"S1\".\"T1\"(\"NAME\")",
                definition("FK3", "CONS"));
        assertEquals("alter table \"S1\".\"T1\" add constraint \"CK1\"  check(\"N\" > 0)", definition("CK1", "CONS"));
    }

    @Test
    public void definitionsOfSchemaObjects() {
        assertTrue(definition("V1", "VIEW").startsWith("CREATE VIEW \"S1\".\"V1\" AS"));
        // Values not given at creation are filled in: increment 1, minimum 1, maximum
        // Long.MAX_VALUE, cache 32, and no cycle.
        assertEquals("CREATE SEQUENCE \"S1\".\"SQ1\" START WITH 5 INCREMENT BY 1 MINVALUE 1 MAXVALUE 9223372036854775807 CACHE 32 NO CYCLE;",
                definition("SQ1", "SEQ"));
        assertEquals("CREATE SCHEMA \"S1\" AUTHORIZATION \"SYSDBA\";", definition("S1", "SCH"));
        // Domain DDL puts its default and its check on separate lines, joined by the platform line
        // separator.
        assertEquals("create domain \"S1\".\"DM1\" DECIMAL(10,2)" + System.lineSeparator() + "default 1" + System.lineSeparator() + "check(VALUE > 0)",
                definition("DM1", "DOMAIN"));
        assertEquals("CREATE SYNONYM \"S1\".\"SY1\" FOR \"S1\".\"T1\";", definition("SY1", "SYNOM"));
        // The link is built by hand rather than created in the database, so only the fixed start
        // of its DDL is checked.
        DBObject link = new DBObject(); // a link of the schema, not a public one
        link.setType$("SCHOBJ");
        link.setSubType$("DBLINK");
        link.setSchName("S1");
        link.setObjName("L1");
        link.setId("1");
        assertTrue(DaoFactory.getDao(ISqlEditorDao.class).getDBObjectDefinition(link).startsWith("create link \"S1\".\"L1\" "));
    }

    @Test
    public void assistantObjectListsAndColumns() {
        ISqlAssistantDao dao = DaoFactory.getDao(ISqlAssistantDao.class);
        // Each listing returns rows whose first two fields are read as schema and name by names().
        assertTrue(names(dao.getDBObjectNames(DBObjectType.TABLE)).containsAll(Arrays.asList("S1.T1", "S1.T2")));
        assertTrue(names(dao.getDBObjectNames(DBObjectType.SCHEMA)).contains("null.S1"));
        assertEquals(Arrays.asList("S1.IX1"), names(dao.getDBObjectNames(DBObjectType.INDEX)));
        assertEquals(Arrays.asList("S1.F1"), names(dao.getSchemaObjectNames("S1", DBObjectType.FUNCTION)));
        // Synonyms are listed under the type they stand for, so SY1, a synonym for table T1,
        // appears when asking for tables in S1.
        assertEquals(Arrays.asList("S1.SY1"), names(dao.getSynonymNames("S1", DBObjectType.TABLE)));
        // Each column row starts with the column name.
        List<String[]> columns = dao.getColumnNames("S1", "T1");
        assertEquals(3, columns.size());
        assertEquals("ID", columns.get(0)[0]);
        // T1 holds no package functions, so the list is empty.
        assertTrue(dao.getPackageObjects(DBObjectType.FUNCTION, "S1", "T1").isEmpty());
    }

    @Test
    public void parametersOfAStatement() throws Exception {
        // Each marker's type comes from the column it is compared to: ID is INTEGER and NAME is
        // VARCHAR.
        List<Parameter> parameters = DaoFactory.getDao(IParameterDao.class).getParameter("select * from T1 where ID = ? and NAME = ?");
        assertEquals(2, parameters.size());
        assertEquals(Types.INTEGER, parameters.get(0).getParameterType());
        assertEquals(Types.VARCHAR, parameters.get(1).getParameterType());
        parameters = DaoFactory.getDao(IParameterDao.class).getParameter("insert into T1(N, ID) values(?, ?)");
        // Parameters follow the order of the markers, not of the table: the second marker is ID,
        // reported as never null, while N is reported with unknown nullability.
        assertEquals(java.sql.ParameterMetaData.parameterNoNulls, parameters.get(1).getNullable()); // ID is the primary key
        assertEquals(java.sql.ParameterMetaData.parameterNullableUnknown, parameters.get(0).getNullable());
    }
}
