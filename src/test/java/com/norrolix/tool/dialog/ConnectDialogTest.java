/*
 * Opens ConnectDialog without blocking, fills only the password field and presses OK. It checks
 * the return code, the single sessionOpened callback with the dialog's own session, and the
 * session's default host, port and user. Closing the session through ConnectDialog must call the
 * listeners again, in the order opened then closed. The listener is removed in finally, so later
 * tests don't receive its events.
 */
package com.norrolix.tool.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

import com.norrolix.common.persistence.session.ISessionListener;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.harness.Ui;

public class ConnectDialogTest {

    @Test
    public void okConnectsAndTellsTheSessionListeners() {
        // Records callback order, while sessions keeps each session passed to sessionOpened.
        final List<String> events = new ArrayList<String>();
        final List<Session> sessions = new ArrayList<Session>();
        ISessionListener listener = new ISessionListener() {
            public void sessionOpened(Session session) {
                events.add("opened");
                sessions.add(session);
            }

            public void sessionClosed(Session session) {
                events.add("closed");
            }
        };
        ConnectDialog.addSessionListener(listener);
        try {
            ConnectDialog dialog = new ConnectDialog(Ui.page().getWorkbenchWindow().getShell());
            dialog.setBlockOnOpen(false);
            dialog.open();
            // Only the password is set; the test expects host, port and user to come prefilled as
            // LOCALHOST, 5236 and SYSDBA.
            findPassword(dialog.getShell()).setText("SYSDBA");
            // Sending Selection to OK runs the dialog's OK handling as a click would; since open
            // did not block, the results can be checked right after.
            dialog.getOkButton().notifyListeners(SWT.Selection, new Event());

            assertEquals(Window.OK, dialog.getReturnCode());
            assertEquals(1, sessions.size());
            Session session = sessions.get(0);
            assertSame(dialog.getSession(), session);
            assertTrue(session.isConnect());
            assertEquals("LOCALHOST", session.getHost());
            // The port is compared as the string "5236".
            assertEquals("5236", session.getPort());
            assertEquals("SYSDBA", session.getUserName());

            ConnectDialog.closeSession(session);
            assertEquals("[opened, closed]", events.toString());
        } finally {
            ConnectDialog.removeSessionListener(listener);
        }
    }

    /**
     * Depth-first search for the first Text with the SWT.PASSWORD style; it returns null when none
     * exists, and the setText call above would then throw.
     */
    private static Text findPassword(Control control) {
        if (control instanceof Text && (control.getStyle() & SWT.PASSWORD) != 0) {
            return (Text) control;
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                Text text = findPassword(child);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
