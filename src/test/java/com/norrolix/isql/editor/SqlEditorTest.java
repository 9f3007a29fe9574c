/*
 * Runs the editor's execute, step, script, stop, commit, rollback and file commands against one
 * session shared by the class. The tests check the message pane, the result tabs, the text
 * selection and the rows a second connection sees. Each test opens its own editor, and
 * closeEditors() resets the continue-on-error and auto-commit preferences and closes editors
 * without saving. Tables outlive a test, so tests that count rows empty their table first.
 */
package com.norrolix.isql.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.command.ExecuteHandler;
import com.norrolix.isql.command.OpenFileHandler;
import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.PreferenceConstants;

/** The editor's jobs from the menus' commands, against the database replacement. */
public class SqlEditorTest {
    private static Session session;
    private final IPreferenceStore store = IsqlPreference.getPreferenceStore();

    @BeforeClass
    public static void connect() {
        session = Editors.session("15237");
    }

    @After
    public void closeEditors() {
        store.setToDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_CONTINUE_WHEN_ERROR);
        store.setToDefault(PreferenceConstants.PREFERENCE_ISQL_GENERAL_AUTO_COMMIT);
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void executeAllShowsMessagesAndOneResultTabPerQuery() throws Exception {
        // Five statements, two of them queries, so the pane reports 5 succeeded.
        SqlEditor editor = Editors.open(session, "drop table if exists ea;\ncreate table ea(id int primary key);\n"
                + "insert into ea values(1);\nselect * from ea;\nselect 2 from dual;");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        assertTrue(Editors.messages(editor), Editors.messages(editor).contains("5 succeeded"));
        assertEquals(3, editor.getResultTabFolder().getItemCount()); // messages + two queries
    }

    @Test
    public void aSecondRunClearsTwoResultTabsAndRuns() throws Exception {
        SqlEditor editor = Editors.open(session, "create table if not exists r1(a int);\ndelete from r1;\n"
                + "select 1 as one from dual;\nselect 2 as two from dual;");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        assertEquals(3, editor.getResultTabFolder().getItemCount());
        // The second run has no query, so both earlier result tabs go and the messages tab is left
        // alone.
        editor.getDocument().set("insert into r1 values(42);\ncommit;");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        assertEquals(1, editor.getResultTabFolder().getItemCount());
        // The commit in the second run makes the row visible to another connection; r1 was emptied
        // first, so the count is 1.
        assertEquals(1, countOtherConnection("r1"));
    }

    @Test
    public void aResultTabClosesWhileItsGridHasTheFocus() throws Exception {
        SqlEditor editor = Editors.open(session, "select 1 from dual;\nselect 2 from dual;\nselect 3 from dual;");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        ResultTabFolder folder = editor.getResultTabFolder();
        // The first pass closes only the focused last tab, 4 down to 3; the second closes all,
        // which keeps the messages tab.
        for (int closed = 1; closed <= 2; closed++) {
            folder.setSelection(folder.getItemCount() - 1);
            ((ResultTabItem) folder.getSelection().getControl()).getResultTableViewer().getTable().forceFocus();
            (closed == 1 ? folder.getCloseAction() : folder.getCloseAllAction()).run();
            assertEquals(closed == 1 ? 3 : 1, folder.getItemCount());
        }
    }

    @Test
    public void theMessagePaneCutsSqlLongerThanThePreference() throws Exception {
        // With a limit of 10, 'select 1234567' is cut to its first 10 characters, 'select 123',
        // plus '...'.
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_MESSAGE_SQL_MAX_LENGTH, 10);
        SqlEditor editor = Editors.open(session, "select 1234567 from dual");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        // Reset before the assertion because closeEditors() does not restore this key.
        store.setToDefault(PreferenceConstants.PREFERENCE_ISQL_MESSAGE_SQL_MAX_LENGTH);
        assertTrue(Editors.messages(editor), Editors.messages(editor).contains("[1] select 123...\n"));
    }

    @Test
    public void executeBulkLoadsEachQuery() throws Exception {
        SqlEditor editor = Editors.open(session, "select x from system_range(1, 3);\nselect 1 from dual;");
        // Bulk still gives one tab per query: the messages tab plus two.
        Editors.run(editor, ExecuteHandler.EXECUTE_BULK);
        assertEquals(3, editor.getResultTabFolder().getItemCount());
        assertTrue(Editors.messages(editor).contains("2 succeeded"));
    }

    @Test
    public void stepRunsTheStatementUnderTheCaretAndMovesOnButStaysOnAFailure() throws Exception {
        SqlEditor editor = Editors.open(session, "select 1 from dual;\nselect nope from dual;\nselect 3 from dual;");
        // With the caret at the start, the step runs the first statement.
        editor.getSqlTextViewer().getTextWidget().setSelection(0);
        Editors.run(editor, ExecuteHandler.EXECUTE_STEP);
        // After a successful step the next statement is selected; the semicolon is stripped before
        // comparing.
        assertEquals("select nope from dual", editor.getSqlTextViewer().getTextWidget().getSelectionText().replace(";", ""));
        // The failing step keeps its statement selected, and the pane reports it under [2].
        Editors.run(editor, ExecuteHandler.EXECUTE_STEP);
        assertTrue(editor.getSqlTextViewer().getTextWidget().getSelectionText().startsWith("select nope"));
        assertTrue(Editors.messages(editor).contains("[2]"));
    }

    @Test
    public void scriptReferenceRunsTheStatementsOfTheFile() throws Exception {
        File script = File.createTempFile("isql", ".sql");
        Files.writeString(script.toPath(), "select 1 from dual;\nselect 2 from dual;\n");
        // The backquoted path makes the editor run the file's two statements, each giving a result
        // tab.
        SqlEditor editor = Editors.open(session, "`" + script.getAbsolutePath() + "`");
        Editors.run(editor, ExecuteHandler.EXECUTE_SCRIPT);
        assertEquals(3, editor.getResultTabFolder().getItemCount());
        assertTrue(Editors.messages(editor), Editors.messages(editor).contains("[1.2]"));
    }

    @Test
    public void allEditorIgnoresTheSelection() throws Exception {
        SqlEditor editor = Editors.open(session, "select 1 from dual;\nselect 2 from dual;");
        // The first 10 characters are selected, yet the all-editor command is expected to run both
        // statements.
        editor.getSqlTextViewer().getTextWidget().setSelection(0, 10);
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL_EDITOR);
        assertEquals(3, editor.getResultTabFolder().getItemCount());
    }

    @Test
    public void stopCancelsALongStatement() throws Exception {
        // 100000 by 100000 is 10,000,000,000 row pairs, long enough for a stop to land mid-run.
        SqlEditor editor = Editors.open(session, "select count(*) from system_range(1, 100000) a, system_range(1, 100000) b");
        org.eclipse.ui.PlatformUI.getWorkbench().getService(org.eclipse.ui.handlers.IHandlerService.class)
                .executeCommand(ExecuteHandler.EXECUTE_ALL, null);
        Ui.waitUntil("the run to start", editor::isExecuting, 5000);
        // Waits a little past the start, so the stop arrives while the statement is running.
        Thread.sleep(300);
        Editors.run(editor, ExecuteHandler.EXECUTE_STOP);
        assertTrue(Editors.messages(editor), Editors.messages(editor).contains("canceled"));
    }

    @Test
    public void rollbackUndoesAndCommitKeepsAnInsertWithoutAutoCommit() throws Exception {
        // With auto-commit off, the insert leaves a transaction open that another connection
        // cannot see until commit.
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_GENERAL_AUTO_COMMIT, false);
        SqlEditor editor = Editors.open(session, "create table if not exists tx(id int);\ndelete from tx;\ncommit;");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        editor.getDocument().set("insert into tx values(1)");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        assertTrue(editor.getSession().isTransactionActive());
        Editors.run(editor, ExecuteHandler.EXECUTE_ROLLBACK);
        assertEquals(0, countOtherConnection("tx"));
        // The document still holds the insert, so this run repeats it before the commit.
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        Editors.run(editor, ExecuteHandler.EXECUTE_COMMIT);
        assertEquals(1, countOtherConnection("tx"));
        assertFalse(editor.getSession().isTransactionActive());
    }

    @Test
    public void anErrorShowsItsCodeAndSelectsTheStatementUnlessContinueOnError() throws Exception {
        SqlEditor editor = Editors.open(session, "select 1 from dual;\nselect nope from dual;\nselect 3 from dual;");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        // The failure line carries an error code of three or more digits in brackets, followed by
        // the counts.
        assertTrue(Editors.messages(editor), Editors.messages(editor).matches("(?s).*\\[\\d{3,}\\].*1 succeeded.*1 failed.*"));
        // Without continue-on-error, the run stops at the failure and selects the failed statement
        // with its semicolon.
        assertEquals("select nope from dual;", editor.getSqlTextViewer().getTextWidget().getSelectionText());
        store.setValue(PreferenceConstants.PREFERENCE_ISQL_GENERAL_CONTINUE_WHEN_ERROR, true);
        // The caret goes back to the start so the next run covers all three statements.
        editor.getSqlTextViewer().getTextWidget().setSelection(0);
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        assertTrue(Editors.messages(editor).contains("2 succeeded"));
        String shown = Editors.messages(editor);
        editor.getMessageProcessor().fail(null, new SQLException((String) null)); // a driver error without a text
        assertTrue(Editors.messages(editor).length() > shown.length());
    }

    @Test
    public void stopEndsAScriptWhoseStatementsAreStillBeingRead() throws Exception {
        File script = File.createTempFile("isql", ".sql");
        // 3000 statements keep the script being read while the stop is sent once the first result
        // shows.
        Files.writeString(script.toPath(), "select 1 from dual;\n".repeat(3000));
        SqlEditor editor = Editors.open(session, "`" + script.getAbsolutePath() + "`");
        org.eclipse.ui.PlatformUI.getWorkbench().getService(org.eclipse.ui.handlers.IHandlerService.class)
                .executeCommand(ExecuteHandler.EXECUTE_SCRIPT, null);
        // More than one tab means a result tab has joined the messages tab.
        Ui.waitUntil("a result", () -> editor.getResultTabFolder().getItemCount() > 1, 10000);
        Editors.run(editor, ExecuteHandler.EXECUTE_STOP);
        assertTrue(Editors.messages(editor), Editors.messages(editor).contains("canceled"));
    }

    @Test
    public void openSaveAsAndSaveWriteTheFile() throws Exception {
        File file = File.createTempFile("isql", ".sql");
        // The file holds GBK bytes. Opening must decode them to the same text, and saving must
        // write GBK again, as the read-back below checks.
        Files.write(file.toPath(), "select '\u4e2d' from dual".getBytes("GBK"));
        OpenFileHandler.openEditor(file);
        SqlEditor editor = (SqlEditor) Ui.page().getActiveEditor();
        assertEquals("select '\u4e2d' from dual", editor.getDocument().get());
        File copy = new File(file.getPath() + ".copy.sql");
        // After saveAs the editor works on the copy, so doSave writes the new text there.
        editor.saveAs(copy, null);
        editor.getDocument().set("select 2 from dual");
        editor.doSave(null);
        assertEquals("select 2 from dual", new String(Files.readAllBytes(copy.toPath()), "GBK"));
        assertFalse(editor.isDirty());
    }

    /**
     * Counts through a separate session, so rows the editor's session has not committed are not
     * expected to show.
     */
    private static int countOtherConnection(String table) throws Exception {
        Session other = Editors.session("15237");
        try (ResultSet rs = other.getConnection().createStatement().executeQuery("select count(*) from " + table)) {
            rs.next();
            return rs.getInt(1);
        } finally {
            other.close();
        }
    }
}
