/*
 * Checks that the SQL log view lists executed statements while isql.sqlLog is on. The test opens
 * an editor with two statements, the second of which it expects to fail. It runs both and waits
 * for two new rows. It then checks their text, the error column of the failing row, and each
 * LogItem's success flag. restore() resets the key and closes editors after each test.
 */
package com.norrolix.isql.view.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.After;
import org.junit.Test;

import com.norrolix.isql.command.ExecuteHandler;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.executor.ExecuteLog;
import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.preference.IsqlPreference;

/** The SQL log view lists the executed statements while the SQL log is on. */
public class SqlLogViewTest {
    private final IPreferenceStore store = IsqlPreference.getPreferenceStore();

    @After
    public void restore() {
        store.setToDefault("isql.sqlLog");
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void executedStatementsAreListedWithTheirOutcome() throws Exception {
        store.setValue("isql.sqlLog", true);
        SqlLogView view = (SqlLogView) Ui.page().showView(SqlLogView.ID);
        SqlEditor editor = Editors.open(Editors.session("15321"), "select 1 from dual;\nselect nope from dual;");
        // The count is taken before execution so that rows logged by earlier tests don't matter:
        // with 5 items before, the wait is for 7 rows.
        int before = ExecuteLog.getInstance().getLogItems().size();
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        SqlLogTableViewer table = view.getLogTableViewer();
        Ui.waitUntil("the log rows", () -> table.getElementCount() == before + 2, 10000);
        // Assumes the two new rows are the last two, at indexes 5 and 6 in the example above.
        int last = table.getElementCount() - 1;
        // Column 1 holds the statement without its semicolon.
        assertEquals("select 1 from dual", table.getItemText(last - 1, 1).trim());
        assertEquals("select nope from dual", table.getItemText(last, 1).trim());
        // Column 2 of the failing row must carry some text.
        assertFalse(table.getItemText(last, 2).isEmpty());
        assertEquals(true, ((ExecuteLog.LogItem) table.getElement(last - 1)).isSuccess());
        assertEquals(false, ((ExecuteLog.LogItem) table.getElement(last)).isSuccess());
    }
}
