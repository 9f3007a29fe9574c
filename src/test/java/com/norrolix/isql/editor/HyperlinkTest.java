/*
 * Tests enable the object-definition prompt, create a table and an alias through the editor's
 * session, then ask the editor's hyperlink detector for links at chosen offsets of a query. open
 * answers the modal definition dialog with a display timer that reads the dialog's text and tree
 * before closing it, because link.open blocks until the dialog closes. The preference is reset and
 * the editors are closed after the test.
 */
package com.norrolix.isql.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.junit.After;
import org.junit.Test;

import com.norrolix.common.persistence.session.Session;
import com.norrolix.isql.command.ExecuteHandler;
import com.norrolix.isql.dialog.SqlHyperlinkDialog;
import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.isql.preference.PreferenceConstants;

/** Object definition on Ctrl+hover: links from the editor's detector, the dialog with the DDL. */
public class HyperlinkTest {

    @After
    public void restore() {
        IsqlPreference.getPreferenceStore().setToDefault(PreferenceConstants.PREFERENCE_ISQL_EDITOR_OBJECT_DEFINITION_PROMPT);
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void hoverLinksEachMatchingObjectAndOpensItsDefinition() throws Exception {
        IsqlPreference.getPreferenceStore().setValue(PreferenceConstants.PREFERENCE_ISQL_EDITOR_OBJECT_DEFINITION_PROMPT, true);
        Session session = Editors.session("15301");
        SqlEditor editor = Editors.open(session, "create table if not exists HL_T(ID int primary key);\n"
                + "create alias if not exists HL_ABS for 'java.lang.Math.abs(int)';");
        // Both objects must exist in the session's database before the query text is set, because
        // links are detected for existing objects.
        Editors.run(editor, ExecuteHandler.EXECUTE_ALL);
        String sql = "select HL_ABS(ID) from HL_T, NO_SUCH_THING";
        editor.getDocument().set(sql);

        // An offset one character into HL_T still detects it, and the link text is the
        // schema-qualified, quoted name.
        IHyperlink[] links = detect(editor, sql.indexOf("HL_T") + 1);
        assertEquals(1, links.length);
        assertEquals("\"PUBLIC\".\"HL_T\"", links[0].getHyperlinkText());
        // shown holds the dialog's text and, if the dialog contains a Tree, the word "tree",
        // otherwise null.
        String[] shown = open(links[0]);
        assertTrue(shown[0], shown[0].contains("TABLE \"PUBLIC\".\"HL_T\""));
        assertNull(shown[1]); // a table has no structure tree

        // The alias's dialog has a structure tree, unlike the table's.
        shown = open(detect(editor, sql.indexOf("HL_ABS"))[0]);
        assertTrue(shown[0], shown[0].contains("HL_ABS"));
        assertEquals("tree", shown[1]);

        // An unknown name gives null rather than an empty array.
        assertNull(detect(editor, sql.indexOf("NO_SUCH")));
        SqlEditor unbound = Editors.open(null, sql);
        // An editor opened without a session detects no link.
        assertNull(detect(unbound, 16));
    }

    private static IHyperlink[] detect(SqlEditor editor, int offset) throws Exception {
        // getSourceViewerConfiguration is protected, so reflection reaches the editor's own
        // configuration, and its first detector is used.
        Method m = AbstractTextEditor.class.getDeclaredMethod("getSourceViewerConfiguration");
        m.setAccessible(true);
        IHyperlinkDetector detector = ((SourceViewerConfiguration) m.invoke(editor))
                .getHyperlinkDetectors(editor.getSqlTextViewer())[0];
        // A zero-length region at the offset; true allows more than one link to be reported.
        return detector.detectHyperlinks(editor.getSqlTextViewer(), new Region(offset, 0), true);
    }

    /** Opens the link (a modal dialog) and reads the dialog's text and whether it has a tree. */
    private static String[] open(IHyperlink link) {
        // Carries the result from the timer callback to the code after link.open returns.
        AtomicReference<String[]> shown = new AtomicReference<String[]>();
        // Polls every 200 ms from the event loop that the modal dialog keeps running while
        // link.open blocks.
        Display.getCurrent().timerExec(200, new Runnable() {
            public void run() {
                for (Shell shell : Display.getCurrent().getShells()) {
                    if (shell.getData() instanceof SqlHyperlinkDialog) {
                        String[] s = new String[2];
                        find(shell, s);
                        shown.set(s);
                        // Closing the shell lets link.open return, after shown has been set.
                        shell.close();
                        return;
                    }
                }
                Display.getCurrent().timerExec(200, this);
            }
        });
        link.open();
        // Null if open returned without the timer having found a dialog.
        return shown.get();
    }

    /**
     * Depth-first: a later StyledText overwrites an earlier one, and the search never descends
     * into a StyledText or Tree, since those are matched first.
     */
    private static void find(Control control, String[] s) {
        if (control instanceof StyledText) {
            s[0] = ((StyledText) control).getText();
        } else if (control instanceof Tree) {
            s[1] = "tree";
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                find(child, s);
            }
        }
    }
}
