/*
 * Tests the SQL content assist against a live session. A class-level setup connects, creates table
 * ASSIST_T (ID, NAME, SURNAME) and view ASSIST_V over it, saves the assist and quote preferences
 * and opens a viewer on an empty document. Every test goes through propose, which turns the assist
 * on, loads the text without its "|" and asks a new processor for proposals at that point. shown
 * then keeps the proposals whose display string ends in one kind. After each test the saved
 * preferences are written back, and teardown disposes the shell, drops the view before its table
 * and closes the session.
 */
package com.norrolix.isql.editor.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.PreferenceConstants;

/**
 * The content assist's proposals for text typed into a viewer, on a session of the database replacement.
 */
public class SqlContentAssistantProcessorTest {

    private static final String ENABLE = PreferenceConstants.PREFERENCE_ISQL_EDITOR_ASSISTANT_ENABLE;

    private static final String QUOTE = PreferenceConstants.PREFERENCE_ISQL_EDITOR_ADD_DOUBLE_QUOTE_FOR_OBJECT_NAME;

    private static Session session;

    private static Shell shell;

    private static TextViewer viewer;

    /**
     * The two preference values found before any test runs, written back after each test because
     * the tests overwrite them.
     */
    private static boolean enable;

    private static boolean quote;

    @BeforeClass
    public static void setUp() throws Exception {
        session = new Session();
        session.setHost("LOCALHOST");
        session.setPort("5236");
        session.setUserName("SYSDBA");
        session.setPassword("SYSDBA");
        session.connect();
        try (Statement st = session.getConnection().createStatement()) {
            st.execute("create table ASSIST_T(ID int, NAME varchar(10), SURNAME varchar(10))");
            st.execute("create view ASSIST_V as select ID from ASSIST_T");
        }
        IPreferenceStore store = IsqlPreference.getPreferenceStore();
        enable = store.getBoolean(ENABLE);
        quote = store.getBoolean(QUOTE);
        shell = new Shell();
        viewer = new TextViewer(shell, SWT.NONE);
        // One viewer and document serve all tests; each propose call replaces the text in it.
        viewer.setDocument(new Document());
    }

    @After
    public void restorePreferences() {
        IsqlPreference.getPreferenceStore().setValue(ENABLE, enable);
        IsqlPreference.getPreferenceStore().setValue(QUOTE, quote);
    }

    @AfterClass
    public static void tearDown() throws Exception {
        shell.dispose();
        try (Statement st = session.getConnection().createStatement()) {
            st.execute("drop view ASSIST_V");
            st.execute("drop table ASSIST_T");
        }
        session.close();
    }

    /** Types the text into the viewer and asks for proposals at the "|" (at the end when there is none). */
    private static ICompletionProposal[] propose(String text) {
        // Forced on for every call; restorePreferences puts the saved value back afterwards.
        IsqlPreference.getPreferenceStore().setValue(ENABLE, true);
        // Offset of the "|" in the typed text, e.g. "select | from t" gives 7; removing the marker
        // leaves the text before it unchanged, so the offset still points at the same place.
        int offset = text.indexOf('|') < 0 ? text.length() : text.indexOf('|');
        viewer.getDocument().set(text.replace("|", ""));
        return new SqlContentAssistantProcessor(() -> session).computeCompletionProposals(viewer, offset);
    }

    /** The display strings ("NAME - parent kind") of the proposals of one kind. */
    private static List<String> shown(String text, String kind) {
        List<String> shown = new ArrayList<String>();
        for (ICompletionProposal p : propose(text)) {
            // Matching on the trailing kind keeps "ASSIST_T - PUBLIC table" for "table" and drops
            // the view proposals.
            if (p.getDisplayString().endsWith(" " + kind)) {
                shown.add(p.getDisplayString());
            }
        }
        return shown;
    }

    @Test
    public void keywordsAtStatementStart() {
        // With empty text exactly these four statement keywords are expected, in alphabetical
        // order.
        assertEquals(Arrays.asList("DELETE - key word", "INSERT - key word", "SELECT - key word", "UPDATE - key word"),
                shown("", "key word"));
        assertEquals(Arrays.asList("SELECT - key word"), shown("sel", "key word"));
    }

    @Test
    public void tablesAndViewsAfterFrom() {
        assertTrue(shown("select * from ", "table").contains("ASSIST_T - PUBLIC table"));
        assertTrue(shown("select * from ", "view").contains("ASSIST_V - PUBLIC view"));
    }

    @Test
    public void columnsOfTheTablesInScope() {
        List<String> columns = Arrays.asList("ID - T column", "NAME - T column", "SURNAME - T column");
        // Columns are listed under the upper-cased alias, both after WHERE and in the select list
        // before FROM.
        assertEquals(columns, shown("select * from assist_t t where ", "column"));
        assertEquals(columns, shown("select | from assist_t t", "column"));
    }

    @Test
    public void columnsOfTheTableAfterItsAlias() {
        List<String> columns = Arrays.asList("ID - T column", "NAME - T column", "SURNAME - T column");
        assertEquals(columns, shown("select t.| from assist_t t", "column"));
        assertEquals(columns, shown("select * from assist_t t where t.", "column"));
        // An alias that no table in scope has yields no column proposals.
        assertEquals(Arrays.asList(), shown("select x.| from assist_t t", "column"));
    }

    @Test
    public void columnsOfTheInsertTarget() {
        assertEquals(Arrays.asList("ID - ASSIST_T column", "NAME - ASSIST_T column", "SURNAME - ASSIST_T column"),
                shown("insert into assist_t (", "column"));
    }

    /** Names starting with the typed word come first, then names containing it; nothing else. */
    @Test
    public void typingNarrowsTheList() {
        ICompletionProposal[] proposals = propose("select * from assist_t t where na");
        assertEquals("NAME - T column", proposals[0].getDisplayString());
        boolean contains = false;
        for (ICompletionProposal p : proposals) {
            // The name is the part before " - ", lower-cased so the match ignores case.
            String name = p.getDisplayString().substring(0, p.getDisplayString().indexOf(" - ")).toLowerCase();
            assertTrue(name, name.contains("na"));
            // Once a name that only contains "na" has been seen, no later name may start with it,
            // so the starts-with group must come first.
            assertTrue(name, !contains || !name.startsWith("na"));
            contains |= !name.startsWith("na");
        }
        // SURNAME contains "na" without starting with it, so it is listed after NAME.
        assertTrue(shown("select * from assist_t t where na", "column").contains("SURNAME - T column"));
    }

    @Test
    public void choosingAProposalReplacesTheTypedWord() {
        IsqlPreference.getPreferenceStore().setValue(QUOTE, false);
        // Applying the first proposal replaces the typed "na" with NAME.
        propose("select * from assist_t t where na")[0].apply(viewer.getDocument());
        assertEquals("select * from assist_t t where NAME", viewer.getDocument().get());
        IsqlPreference.getPreferenceStore().setValue(QUOTE, true);
        // With quoting on, only the "na" after "t." is replaced, and the inserted name is
        // double-quoted.
        propose("select * from assist_t t where t.na")[0].apply(viewer.getDocument());
        assertEquals("select * from assist_t t where t.\"NAME\"", viewer.getDocument().get());
    }

    @Test
    public void noProposalsWithTheAssistOff() {
        propose("select * from ");
        IsqlPreference.getPreferenceStore().setValue(ENABLE, false);
        // Offset 14 is the end of "select * from ", the text left by the call above; with the
        // assist off the processor returns null, not an empty array.
        assertNull(new SqlContentAssistantProcessor(() -> session).computeCompletionProposals(viewer, 14));
    }
}
