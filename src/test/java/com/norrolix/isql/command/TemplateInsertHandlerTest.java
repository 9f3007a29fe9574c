/*
 * Tests template insertion and placeholder replacement in a SQL editor. insertTemplate reads a
 * template file into the viewer, separating it from existing text by a blank line. The replace
 * command opens TemplateParaReplaceDialog, answered by a Dialogs.when handler, and substitutes
 * each placeholder of the form <name,type,default> with the value from the dialog's table. Editors
 * are closed after each test, so the next one starts without an active editor.
 */
package com.norrolix.isql.command;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Test;

import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.dialog.Dialogs;
import com.norrolix.isql.dialog.TemplateParaReplaceDialog;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.harness.Editors;
import com.norrolix.isql.harness.Ui;

/** Insert template and Replace template parameters on the active SQL editor. */
public class TemplateInsertHandlerTest {
    /**
     * The template opens with a comment line of non-ASCII characters, so the comparison fails
     * unless the file is read in the encoding it was written in. The "col" placeholder appears
     * twice with the same default.
     */
    private static final String TEMPLATE = "-- \u67e5\u8be2\u8868\u4e2d\u7684\u6570\u636e\uff0c\u6309\u6761\u4ef6\u8fc7\u6ee4\n"
            + "select <col,VARCHAR,id> from <tab,TABLE,t> where <col,VARCHAR,id> > 0";

    @After
    public void closeEditors() {
        Ui.page().closeAllEditors(false);
    }

    @Test
    public void insertReadsTheTemplateInItsEncodingAfterABlankLineAndAnUnreadableFileChangesNothing() throws Exception {
        File template = File.createTempFile("isql", ".tql");
        // The file is written in GBK rather than UTF-8, so reading it back correctly needs the
        // encoding to be detected.
        Files.write(template.toPath(), TEMPLATE.getBytes("GBK"));
        SqlEditor editor = Editors.open(Editors.session("15311"), "");
        StyledText text = editor.getSqlTextViewer().getTextWidget();
        // Into an empty editor, the template is inserted with no leading separator.
        new TemplateInsertHandler().insertTemplate(editor.getSqlTextViewer(), template.getPath()); // the file chosen in the dialog
        assertEquals(TEMPLATE, text.getText());
        new TemplateInsertHandler().insertTemplate(editor.getSqlTextViewer(), template.getPath());
        // A second insert into non-empty text adds two line separators first, leaving a blank line
        // between the copies.
        assertEquals(TEMPLATE + SystemUtil.LINE_SEPARATOR + SystemUtil.LINE_SEPARATOR + TEMPLATE, text.getText());
        new TemplateInsertHandler().insertTemplate(editor.getSqlTextViewer(), template.getPath() + ".missing");
        // A path that does not exist leaves the text unchanged and throws nothing out of
        // insertTemplate.
        assertEquals(TEMPLATE + SystemUtil.LINE_SEPARATOR + SystemUtil.LINE_SEPARATOR + TEMPLATE, text.getText());
    }

    @Test
    public void replaceSetsEveryPlaceholderToItsValueAndNeedsASqlEditor() throws Exception {
        SqlEditor editor = Editors.open(Editors.session("15311"), TEMPLATE);
        int[] rows = new int[1];
        Dialogs.when(TemplateParaReplaceDialog.class, d -> {
            Table table = Dialogs.find(d.getShell(), Table.class, t -> true);
            // Duplicate placeholders share one row, so "col" twice and "tab" once give 2 rows.
            rows[0] = table.getItemCount();
            // Only the table value is changed, to "dual"; the column keeps its default "id".
            Dialogs.editCell(table, 1, 3, "dual");
            Dialogs.press(d, "Replace All");
        });
        IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
        handlers.executeCommand("com.norrolix.ui.action.edit.replaceTemplatePara", null);
        assertEquals(2, rows[0]);
        assertEquals(TEMPLATE.replace("<col,VARCHAR,id>", "id").replace("<tab,TABLE,t>", "dual"), editor.getDocument().get());
        Ui.page().closeAllEditors(false);
        // With no SQL editor open, the command must return without error.
        handlers.executeCommand("com.norrolix.ui.action.edit.replaceTemplatePara", null); // no SQL editor: nothing happens
    }

    @Test
    public void aComparisonBeforeAPlaceholderStaysInTheSql() throws Exception {
        // The "<" in "a < 5" opens no placeholder; only "<id,INT,7>" does.
        SqlEditor editor = Editors.open(Editors.session("15311"), "select * from t where a < 5 and b = <id,INT,7>");
        String[] name = new String[1];
        Dialogs.when(TemplateParaReplaceDialog.class, d -> {
            // Column 1 of the first row shows the placeholder's name.
            name[0] = Dialogs.find(d.getShell(), Table.class, t -> true).getItem(0).getText(1);
            Dialogs.press(d, "Replace All");
        });
        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.norrolix.ui.action.edit.replaceTemplatePara", null);
        assertEquals("id", name[0]);
        // Replace All with the default value puts 7 in place of the placeholder and leaves the
        // comparison as written.
        assertEquals("select * from t where a < 5 and b = 7", editor.getDocument().get());
    }
}
