package com.norrolix.isql.harness;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.command.NewEditorHandler;
import com.norrolix.isql.editor.SqlEditor;

/** Opens SQL editors on the database replacement and runs their commands as the menus do. */
public final class Editors {
    private Editors() {
    }

    /** A connected session to the database replacement on a test-only port (one database per port). */
    public static Session session(String port) {
        Session session = new Session();
        session.setHost("LOCALHOST");
        session.setPort(port);
        session.setUserName("SYSDBA");
        session.setPassword("SYSDBA");
        session.connect();
        return session;
    }

    /** File > New SQL editor, bound to the session, with the text in it. */
    public static SqlEditor open(Session session, String text) {
        SqlEditor editor = (SqlEditor) NewEditorHandler.openEditor(session);
        editor.getDocument().set(text);
        Ui.processEvents();
        return editor;
    }

    /** Runs a command through the handler service (as its menu item does) and waits for the run to end. */
    public static void run(SqlEditor editor, String commandId) throws Exception {
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(commandId, null);
        Ui.waitUntil("the run to end", () -> !editor.isExecuting(), 30000);
        Ui.waitForJobs(10000);
        Ui.processEvents();
    }

    public static String messages(SqlEditor editor) {
        return editor.getMessageTextWidget().getText();
    }
}
