/*
 * Checks the SQL editor's ruler column. After a run with a failing statement, the failed line is
 * kept in the column's private bpList and moves as lines are added or removed above it. While a
 * statement runs, the private stackLine holds its line, and isTopStack tells whether the arrow is
 * on a top-level statement or on a script reference. The private fields are read by reflection
 * through field().
 */
package com.norrolix.isql.editor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Iterator;

import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Test;

import com.norrolix.isql.command.ExecuteHandler;
import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;

/** The editor's ruler: error marks of failed statements and the arrow of the running one. */
public class RulerTest {

    @After
    public void close() {
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void failedLineIsMarkedAndTheMarkFollowsEditsAndTheRunningLineGetsTheArrow() throws Exception {
        SqlEditor editor = Editors.open(Editors.session("15301"), "select 1 from dual;\n\nselect nope from dual;\nselect 2;");
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        SqlEditorRulerColumn column = column(editor);
        assertEquals("[3]", field(column, "bpList").toString());
        // Two newlines at the start push the mark down two lines, and removing them brings it
        // back.
        editor.getDocument().replace(0, 0, "\n\n");
        assertEquals("[5]", field(column, "bpList").toString());
        editor.getDocument().replace(0, 2, "");
        assertEquals("[3]", field(column, "bpList").toString());
        editor.getDocument().replace(19, 1, ""); // the blank line 2 goes
        assertEquals("[2]", field(column, "bpList").toString());
        editor.getDocument().replace(editor.getDocument().get().indexOf("nope"), 0, "x\n");
        assertEquals("[2]", field(column, "bpList").toString());

        String slow = "select count(*) from system_range(1, 100000) a, system_range(1, 100000) b;";
        editor.getDocument().set("select 1 from dual;\nselect nope from dual;\n" + slow);
        editor.getSqlTextViewer().getTextWidget().setCaretOffset(editor.getDocument().getLength() - 2);
        arrowWhileRunning(editor, column, ExecuteHandler.EXECUTE_STEP, 3, true);
        assertEquals("[]", field(column, "bpList").toString()); // cleared by the new run

        File script = File.createTempFile("isql", ".sql");
        Files.writeString(script.toPath(), "select 1 from dual;\n" + slow);
        editor.getDocument().set("select 1 from dual;\n`" + script.getAbsolutePath() + "`");
        arrowWhileRunning(editor, column, ExecuteHandler.EXECUTE_SCRIPT, 2, false); // on the script's line
    }

    private static void arrowWhileRunning(SqlEditor editor, SqlEditorRulerColumn column, String command, int line,
            boolean top) throws Exception {
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
        // stackLine holds the running line's number until the stop, then goes back to 0.
        Ui.waitUntil("the arrow on the running line", () -> Integer.valueOf(line).equals(field(column, "stackLine")), 10000);
        assertEquals(top, column.isTopStack);
        Editors.run(editor, ExecuteHandler.EXECUTE_STOP);
        assertEquals(0, field(column, "stackLine"));
    }

    private static SqlEditorRulerColumn column(SqlEditor editor) {
        // Walks the ruler's decorators until the SQL column turns up; next() throws if there is
        // none.
        Iterator<?> columns = ((CompositeRuler) editor.getAdapter(IVerticalRulerInfo.class)).getDecoratorIterator();
        while (true) {
            Object c = columns.next();
            if (c instanceof SqlEditorRulerColumn) {
                return (SqlEditorRulerColumn) c;
            }
        }
    }

    /**
     * Only fields declared on the object's own class are found, and any reflection failure becomes
     * an assertion error.
     */
    private static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
