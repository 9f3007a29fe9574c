/*
 * Tests run editor statements that contain ? markers through the parameter dialog, which each test
 * answers with Dialogs.when callbacks scheduled before the blocking run. The first test fills each
 * statement's page and presses OK, then checks the bound values in the messages and in the table.
 * The second test cancels a run, then opens the dialog directly with a NOT NULL parameter and
 * checks that OK is refused. Both tests share the static session opened once for the class, and
 * every editor is closed after each test.
 */
package com.norrolix.isql.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.isql.command.ExecuteHandler;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.executor.ExecuteItem;
import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.model.FileClob;
import com.norrolix.isql.model.Parameter;

/** Statements with ? markers ask for their values, then run as prepared statements. */
public class ParameterInputDialogTest {
    private static Session session;

    @BeforeClass
    public static void connect() {
        // Both tests use this one session, so the tables they create persist between them; each
        // test resets its own table before relying on its contents.
        session = Editors.session("15311");
    }

    @After
    public void closeEditors() {
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void okBindsTheValuesOfEveryStatementAndShowsThem() throws Exception {
        // The CLOB value comes from a temporary file, so the final query can compare the column
        // with the file's text.
        File clob = File.createTempFile("isql", ".txt");
        Files.writeString(clob.toPath(), "text from a file");
        SqlEditor editor = Editors.open(session, "drop table if exists pa;\ncreate table pa(id int, c clob);");
        // This first run only prepares the table; the document is then replaced so that the next
        // run sees the statements with markers.
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        // Two statements carry real markers and get one page each, while the third has its ?
        // inside a string literal, so it gets no page; hence two tabs are expected.
        editor.getDocument().set("insert into pa values(?, ?);\nselect c from pa where id = ?;\nselect '?' from dual;");
        // A one-element array lets the callback, which runs later on the UI thread, hand the tab
        // count back to the test method.
        int[] tabs = new int[1];
        // Scheduled before the run because the run blocks in the modal dialog; the callback fires
        // once the dialog is visible.
        Dialogs.when(ParameterInputDialog.class, d -> {
            tabs[0] = Dialogs.find(d.getShell(), TabFolder.class, t -> true).getItemCount();
            Table table = Dialogs.find(d.getShell(), Table.class, t -> true);
            // Column 6 counts the row header, as editCell's comment says; row 0 is the first
            // marker of the insert.
            Dialogs.editCell(table, 0, 6, "7");
            ((Parameter) table.getItem(1).getData()).setValue(new FileClob(clob.getPath())); // as the content dialog's file choice
            // After the page switch the table is looked up again, skipping disposed tables, rather
            // than reusing the first page's table.
            d.selectPage(1);
            Dialogs.editCell(Dialogs.find(d.getShell(), Table.class, t -> !t.isDisposed()), 0, 6, "7");
            Dialogs.press(d, "OK");
        });
        // Blocks until OK is pressed; by then the callback has filled both pages.
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        assertEquals(2, tabs[0]);
        String messages = Editors.messages(editor);
        // The messages echo each bound value; the CLOB shows as SQLUtil's placeholder text, not as
        // its content.
        assertTrue(messages, messages.contains("Parameter 1: 7") && messages.contains("Parameter 2: " + SQLUtil.COLUMN_VALUE_CLOB));
        assertTrue(messages, messages.contains("3 succeeded"));
        // The table is read back through the editor's connection: the row with id 7 must hold the
        // file's text, so the CLOB was bound from the file.
        try (ResultSet rs = editor.getSession().getConnection().createStatement().executeQuery("select c from pa where id = 7")) {
            assertTrue(rs.next());
            assertEquals("text from a file", rs.getString(1));
        }
    }

    @Test
    public void cancelRunsNothingAndAMissingNotNullValueIsRefused() throws Exception {
        // The table is created if absent and then emptied, so the count below starts from zero
        // whatever earlier runs left.
        SqlEditor editor = Editors.open(session, "create table if not exists pc(id int);\ndelete from pc;");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        // The first statement has no marker, yet the count stays 0 after Cancel: cancelling runs
        // none of the statements, not only the one with a parameter.
        editor.getDocument().set("insert into pc values(1);\ninsert into pc values(?);");
        Dialogs.when(ParameterInputDialog.class, d -> Dialogs.press(d, "Cancel"));
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        assertTrue(Editors.messages(editor), Editors.messages(editor).contains("canceled"));
        try (ResultSet rs = editor.getSession().getConnection().createStatement().executeQuery("select count(*) from pc")) {
            rs.next();
            assertEquals(0, rs.getInt(1));
        }

        // the database replacement reports no nullability, so the dialog gets a NOT NULL parameter as the server gives it
        Parameter parameter = new Parameter();
        parameter.setName("p1");
        parameter.setNullable(0);
        // A hand-built ExecuteItem lets the dialog be opened directly, with no run around it.
        ExecuteItem item = new ExecuteItem();
        item.index = 1;
        item.sql = "insert into pc values(?)";
        String[] refusal = new String[1];
        boolean[] stillOpen = new boolean[1];
        // OK opens the refusal modally, so press returns only after the nested callback has
        // pressed the message box's OK; only then is the dialog checked and cancelled.
        Dialogs.when(ParameterInputDialog.class, d -> {
            Dialogs.when(MessageDialog.class, m -> {
                refusal[0] = m.getShell().getText();
                Dialogs.press(m, "OK");
            });
            Dialogs.press(d, "OK");
            stillOpen[0] = !d.getShell().isDisposed();
            Dialogs.press(d, "Cancel");
        });
        // One inner list per execute item, matching the single item passed with it.
        List<List<Parameter>> parameters = new ArrayList<List<Parameter>>(Arrays.asList(Arrays.asList(parameter)));
        // open blocks until the callback presses Cancel, so the return value is Window.CANCEL.
        assertEquals(Window.CANCEL, new ParameterInputDialog(editor.getSite().getShell(), session, Arrays.asList(item), parameters).open());
        assertEquals("Error", refusal[0]);
        assertTrue(stillOpen[0]);
        // A refused OK followed by Cancel leaves the item without parameters.
        assertNull(item.params);
    }
}
