/*
 * Opens an SQL editor holding two inline statements and a backquoted script reference, then shows
 * the Outline view for it. It checks that the outline's tree has one node per top-level entry, and
 * that the reference node holds the file's own statements. It also checks that the outline
 * selection follows the caret, that selecting a node selects its text, and that the page's delete
 * action removes statements from the document.
 */
package com.norrolix.isql.editor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.junit.After;
import org.junit.Test;

import com.norrolix.common.tree.ITreeNode;
import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;

/** The Outline view of an SQL editor: one node per statement, kept in step with the text. */
public class OutlineTest {

    @After
    public void close() {
        // Passing false closes without saving, so the unsaved editor opened by the test never
        // prompts.
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void outlineShowsTheStatementsAndFollowsTheEditor() throws Exception {
        File script = File.createTempFile("isql", ".sql");
        Files.writeString(script.toPath(), "select 1 from dual;\nselect 2 from dual;\n");
        // Three top-level entries are built here: two inline statements and the script path
        // wrapped in backquotes.
        String sql = "select 1 from dual;\ninsert into t values(1);\n`" + script.getAbsolutePath() + "`";
        SqlEditor editor = Editors.open(null, sql);
        ContentOutline view = (ContentOutline) Ui.page().showView(IPageLayout.ID_OUTLINE);
        Ui.page().activate(editor);
        // Lets the outline page build its tree before the test reads it.
        Ui.processEvents();
        SqlOutlinePage page = (SqlOutlinePage) view.getCurrentPage();
        Tree tree = (Tree) page.getControl();
        assertEquals(3, tree.getItemCount());
        // Checks that only one Tree sits under the page's parent, so activating the editor did not
        // add a second outline tree.
        assertEquals(1, java.util.Arrays.stream(tree.getParent().getChildren()).filter(c -> c instanceof Tree).count());

        StyledText text = editor.getSqlTextViewer().getTextWidget();
        // The caret goes three characters into the insert statement, and the outline selection is
        // expected to move to that node.
        text.setCaretOffset(sql.indexOf("insert") + 3);
        assertEquals("insert into t values(1)", selected(page).getText());
        ITreeNode scriptNode = selected(page).getParent().getChildren().get(2);
        assertEquals(2, scriptNode.getChildren().size());
        assertEquals("select 2 from dual", scriptNode.getChildren().get(1).getText());

        page.setSelection(new StructuredSelection(scriptNode.getParent().getChildren().get(0)));
        assertEquals("select 1 from dual", text.getSelectionText());
        page.setSelection(new StructuredSelection(scriptNode.getParent().getChildren().subList(0, 2).toArray()));
        page.new DeleteAction().run(); // the two statements go with their terminators
        Ui.processEvents();
        // The newline that followed each deleted statement stays, leaving two blank lines before
        // the script reference.
        assertEquals("\n\n`" + script.getAbsolutePath() + "`", editor.getDocument().get());
        assertEquals(1, tree.getItemCount());
    }

    private static ITreeNode selected(SqlOutlinePage page) {
        return (ITreeNode) ((IStructuredSelection) page.getSelection()).getFirstElement();
    }
}
