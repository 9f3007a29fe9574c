/*
 * Drives the query-shortcut feature through workbench commands; each dialog is answered by a
 * Dialogs.when handler registered before the command opens it. The customize command edits
 * QueryShortcut.queryShortcutMap, a static map keyed by shortcut number, so teardown clears it and
 * closes the editors. A shortcut command runs its stored text followed by the editor selection,
 * and a key with no text does nothing.
 */
package com.norrolix.isql.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Test;

import com.norrolix.isql.dialog.Dialogs;
import com.norrolix.isql.dialog.QueryShortcutDialog;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.model.QueryShortcut;

/** Edit > Query Shortcuts edits the texts of Alt+Shift+0..9; a key runs its text with the selection. */
public class QueryShortcutHandlerTest {
    /**
     * Id of the command that opens QueryShortcutDialog.
     */
    private static final String CUSTOMIZE = "com.norrolix.ui.action.edit.queryShortcut";

    @After
    public void restore() {
        // The map is static, so values set here would carry into later tests without this clear.
        QueryShortcut.queryShortcutMap.clear();
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void theDialogKeepsTheTextsOnOkOnlyAndAKeyRunsItsTextWithTheSelection() throws Exception {
        Dialogs.when(QueryShortcutDialog.class, d -> {
            // The cell at 1, 2 holds the text of key 1, which is read back from the map below.
            Dialogs.editCell(Dialogs.find(d.getShell(), Table.class, t -> true), 1, 2, "select 42 from");
            Dialogs.press(d, "OK");
        });
        handlers().executeCommand(CUSTOMIZE, null);
        assertEquals("select 42 from", QueryShortcut.queryShortcutMap.get(1));

        SqlEditor editor = Editors.open(Editors.session("15311"), "dual");
        // Selecting everything makes the editor text "dual" the selection, which is appended to
        // the shortcut text to give "select 42 from dual".
        editor.getSqlTextViewer().getTextWidget().selectAll();
        shortcut("1");
        // The run is asynchronous, so the test waits up to 30 seconds for it to end, then lets
        // pending UI events update the result tabs.
        Ui.waitUntil("the run to end", () -> !editor.isExecuting(), 30000);
        Ui.processEvents();
        assertEquals(2, editor.getResultTabFolder().getItemCount());
        assertTrue(Editors.messages(editor), Editors.messages(editor).contains("select 42 from dual"));
        String messages = Editors.messages(editor);
        // Key 2 has no text, so nothing runs and the messages stay exactly as they were.
        shortcut("2");
        assertFalse(editor.isExecuting());
        assertEquals(messages, Editors.messages(editor));

        // Reset followed by Cancel must not touch the map, so key 1 keeps its text.
        Dialogs.when(QueryShortcutDialog.class, d -> {
            Dialogs.press(d, "Reset");
            Dialogs.press(d, "Cancel");
        });
        handlers().executeCommand(CUSTOMIZE, null);
        assertEquals("select 42 from", QueryShortcut.queryShortcutMap.get(1));
        // Reset followed by OK stores the empty text for key 1.
        Dialogs.when(QueryShortcutDialog.class, d -> {
            Dialogs.press(d, "Reset");
            Dialogs.press(d, "OK");
        });
        handlers().executeCommand(CUSTOMIZE, null);
        assertEquals("", QueryShortcut.queryShortcutMap.get(1));
    }

    /**
     * Builds the shortcut command with the key as its parameter and executes it through the
     * handler service.
     */
    private static void shortcut(String key) throws Exception {
        ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
        handlers().executeCommand(ParameterizedCommand.generateCommand(commands.getCommand(QueryShortcutHandler.ID),
                Collections.singletonMap(QueryShortcutHandler.KEY, key)), null);
    }

    private static IHandlerService handlers() {
        return PlatformUI.getWorkbench().getService(IHandlerService.class);
    }
}
