/*
 * Tests the SQL navigator view. The first test makes a uniquely named folder under the root node's
 * directory with two .sql files and one .txt file. It checks that only the SQL files are listed
 * and that a double-click opens one. It then runs the rename command twice, with answer() filling
 * in the name dialog. The second test imports an outside directory, checks the node, then
 * unimports it. Directories made through dir() are deleted and editors closed in cleanUp after
 * each test.
 */
package com.norrolix.isql.view.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Test;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.common.util.FileUtil;
import com.norrolix.isql.harness.Ui;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.isql.view.navigator.node.SQLRootNode;

/** The SQL navigator view: its tree of the SQL folder, double-click, rename and imported folders. */
public class SqlNavigatorTest {
    /**
     * Directories created by dir(), each passed to FileUtil.delete after every test.
     */
    private final List<File> made = new ArrayList<File>();
    /**
     * Set by the answer runnable to whether the dialog's OK button was enabled; it stays null if
     * no dialog was found, and assertFalse/assertTrue would then fail on unboxing.
     */
    private Boolean okEnabled;

    @After
    public void cleanUp() {
        Ui.page().closeAllEditors(false);
        for (File file : made) {
            FileUtil.delete(file);
        }
    }

    @Test
    public void listsSqlFilesOpensOnDoubleClickAndRefusesARenameToAnExistingName() throws Exception {
        SqlNavigator view = (SqlNavigator) Ui.page().showView(SqlNavigator.ID);
        SqlTreeViewer viewer = (SqlTreeViewer) view.getCommonViewer();
        SQLRootNode root = (SQLRootNode) viewer.getRoot();
        // The nanoTime suffix keeps the folder apart from ones left by other runs.
        File group = dir(new File(root.getFile(), "group" + System.nanoTime()));
        Files.writeString(new File(group, "a.sql").toPath(), "select 1;");
        Files.writeString(new File(group, "b.sql").toPath(), "");
        Files.writeString(new File(group, "c.txt").toPath(), "");
        // The files were written straight to disk, so the node must be refreshed to see them.
        root.refresh();
        ITreeNode groupNode = child(root, group.getName());
        viewer.setExpandedState(groupNode, true);
        // The absence of c.txt shows that only .sql files are listed.
        assertEquals("[a.sql, b.sql]", labels(viewer, groupNode));

        // double-click on a file opens it in the SQL editor
        viewer.setSelection(new StructuredSelection(child(groupNode, "a.sql")), true);
        Ui.processEvents();
        // DefaultSelection is the event SWT sends for a double-click, so this opens the selected
        // file.
        viewer.getTree().notifyListeners(SWT.DefaultSelection, new Event());
        Ui.processEvents();
        IEditorPart editor = Ui.page().getActiveEditor();
        assertEquals(new File(group, "a.sql").getAbsolutePath(), ((IPathEditorInput) editor.getEditorInput()).getPath().toOSString());
        assertEquals("select 1;", ((com.norrolix.isql.editor.SqlEditor) editor).getDocument().get());

        // F2 (the rename command): an existing name is refused, a new one renames the file
        Ui.page().activate(view);
        // Selected again after activating the view, so the rename handler sees the navigator's
        // selection.
        viewer.setSelection(new StructuredSelection(child(groupNode, "a.sql")), true);
        Ui.processEvents();
        IHandlerService handlers = Ui.page().getWorkbenchWindow().getService(IHandlerService.class);
        // Must be queued before executeCommand, because the modal dialog's event loop runs inside
        // that call and is what runs the queued answer.
        answer("b.sql");
        handlers.executeCommand("org.eclipse.ui.edit.rename", null);
        // "b.sql" already exists, so OK is disabled and the dialog is closed, leaving a.sql
        // unchanged.
        assertFalse(okEnabled);
        assertTrue(new File(group, "a.sql").exists());
        // The test expects the name "d" to become d.sql.
        answer("d");
        handlers.executeCommand("org.eclipse.ui.edit.rename", null);
        assertTrue(okEnabled);
        assertTrue(new File(group, "d.sql").exists());
        // The folder node is fetched again, so the check reads the refreshed tree.
        assertEquals("[b.sql, d.sql]", labels(viewer, child(root, group.getName())));
    }

    @Test
    public void importedFolderIsShownUnderTheRootUntilUnImported() throws Exception {
        SqlNavigator view = (SqlNavigator) Ui.page().showView(SqlNavigator.ID);
        SqlTreeViewer viewer = (SqlTreeViewer) view.getCommonViewer();
        SQLRootNode root = (SQLRootNode) viewer.getRoot();
        // A temporary directory outside the SQL folder.
        File ext = dir(Files.createTempDirectory("ext").toFile());
        Files.writeString(new File(ext, "e.sql").toPath(), "");
        assertTrue(root.importFolder(ext));
        // A second import of the same folder returns false.
        assertFalse(root.importFolder(ext));
        SQLFolderNode node = (SQLFolderNode) child(root, ext.getName());
        assertTrue(node.isExt());
        assertNull(Adapters.adapt(node, IFolder.class, false)); // outside the workspace: no folder resource
        viewer.setExpandedState(node, true);
        assertEquals("[e.sql]", labels(viewer, node));
        root.unImportFolder(ext);
        assertTrue(ext.exists());
        // null lists the top-level items.
        assertFalse(labels(viewer, null).contains(ext.getName()));
    }

    private File dir(File dir) {
        dir.mkdirs();
        made.add(dir);
        return dir;
    }

    private static ITreeNode child(ITreeNode parent, String text) {
        for (ITreeNode node : parent.getChildren()) {
            if (node.getText().equals(text)) {
                return node;
            }
        }
        // A missing child fails the test with its text and the parent's label.
        throw new AssertionError(text + " not under " + parent.getText());
    }

    /** The labels of the tree items under a node (null: the top level), sorted. */
    private static String labels(SqlTreeViewer viewer, ITreeNode node) {
        // Processes pending events first, so refreshes and expansions have built their tree items.
        Ui.processEvents();
        // testFindItem returns the widget of a node that must already be expanded to have child
        // items.
        TreeItem[] items = node == null ? viewer.getTree().getItems() : ((TreeItem) viewer.testFindItem(node)).getItems();
        List<String> texts = new ArrayList<String>();
        for (TreeItem item : items) {
            texts.add(item.getText());
        }
        texts.sort(null);
        return texts.toString();
    }

    /** Answers the next name dialog with the text: OK when the dialog accepts it, otherwise closes it. */
    private void answer(final String name) {
        // Reset so that a value from an earlier answer cannot pass the next assertion.
        okEnabled = null;
        final Display display = Display.getCurrent();
        display.asyncExec(new Runnable() {
            private int tries;

            public void run() {
                for (Shell shell : display.getShells()) {
                    // JFace sets a Window as its shell's data, which is how the InputDialog's
                    // shell is recognised.
                    if (shell.getData() instanceof InputDialog && shell.isVisible()) {
                        // Setting the text fires Modify, on which InputDialog validates the input
                        // and enables or disables OK.
                        firstText(shell).setText(name);
                        okEnabled = shell.getDefaultButton().isEnabled();
                        if (okEnabled) {
                            // Sending Selection to the default button acts like pressing OK;
                            // close() acts as cancel.
                            shell.getDefaultButton().notifyListeners(SWT.Selection, new Event());
                        } else {
                            shell.close();
                        }
                        return;
                    }
                }
                // Re-posts itself up to 1000 times while no dialog is visible, then gives up and
                // leaves okEnabled null.
                if (++tries < 1000) {
                    display.asyncExec(this);
                }
            }
        });
    }

    /**
     * Depth-first search giving the first Text control, or null when there is none.
     */
    private static Text firstText(Composite parent) {
        for (Control control : parent.getChildren()) {
            if (control instanceof Text) {
                return (Text) control;
            }
            if (control instanceof Composite && firstText((Composite) control) != null) {
                return firstText((Composite) control);
            }
        }
        return null;
    }
}
