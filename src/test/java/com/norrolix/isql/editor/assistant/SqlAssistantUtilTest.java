package com.norrolix.isql.editor.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.editor.assistant.proposal.ProposalInfo;

import plsql.DBObjectType;

/**
 * Predictions for the text before the cursor, as the content assist processor asks for them, on a session of
 * the database replacement.
 */
public class SqlAssistantUtilTest {

    private static Session session;

    private static final SqlEditorSub EDITOR = () -> session;

    @BeforeClass
    public static void connect() throws Exception {
        session = new Session();
        session.setHost("LOCALHOST");
        session.setPort("5236");
        session.setUserName("SYSDBA");
        session.setPassword("SYSDBA");
        session.connect();
        try (Statement st = session.getConnection().createStatement()) {
            st.execute("create table ASSIST_T(ID int, NAME varchar(10))");
            st.execute("create view ASSIST_V as select ID from ASSIST_T");
        }
    }

    @AfterClass
    public static void disconnect() throws Exception {
        try (Statement st = session.getConnection().createStatement()) {
            st.execute("drop view ASSIST_V");
            st.execute("drop table ASSIST_T");
        }
        session.close();
    }

    /** The proposals of one kind, as parent.name. */
    private static List<String> names(String startPartSql, String endPartSql, DBObjectType type) {
        List<String> names = new ArrayList<String>();
        for (ProposalInfo p : SqlAssistantUtil.doAssistant(EDITOR, startPartSql + endPartSql, startPartSql, endPartSql)) {
            if (p.getType() == type) {
                names.add(p.toString());
            }
        }
        return names;
    }

    @Test
    public void keywordsAtStatementStart() {
        assertEquals(Arrays.asList("DELETE", "INSERT", "SELECT", "UPDATE"), names("", "sel", DBObjectType.KEY_WORD));
    }

    @Test
    public void tablesAndViewsAfterFrom() {
        assertTrue(names("select * from ", "", DBObjectType.TABLE).contains("PUBLIC.ASSIST_T"));
        assertTrue(names("select * from ", "", DBObjectType.VIEW).contains("PUBLIC.ASSIST_V"));
    }

    @Test
    public void columnsOfTheTablesInScope() {
        List<String> columns = Arrays.asList("T.ID", "T.NAME");
        assertEquals(columns, names("select * from assist_t t where ", "", DBObjectType.COLUMN));
        assertEquals(columns, names("select ", " from assist_t t", DBObjectType.COLUMN));
    }

    @Test
    public void columnsOfTheTableAfterItsAlias() {
        assertEquals(Arrays.asList("T.ID", "T.NAME"), names("select t.", " from assist_t t", DBObjectType.COLUMN));
        assertEquals(Arrays.asList("T.ID", "T.NAME"), names("select * from assist_t t where t.", "", DBObjectType.COLUMN));
        assertEquals(Arrays.asList(), names("select x.", " from assist_t t", DBObjectType.COLUMN));
    }

    @Test
    public void columnsOfTheInsertTarget() {
        assertEquals(Arrays.asList("ASSIST_T.ID", "ASSIST_T.NAME"), names("insert into assist_t (", "", DBObjectType.COLUMN));
    }
}
