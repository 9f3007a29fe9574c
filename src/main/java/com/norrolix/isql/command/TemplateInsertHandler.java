/*
 * Inserts the contents of a template file into the active SQL editor. execute does nothing unless
 * the active editor is a SqlEditor; it then opens a file dialog in the templates folder under the
 * tool home directory and hands the chosen path to insertTemplate. insertTemplate reads the file
 * through readTemplate, which detects the encoding and reports read errors itself. It then either
 * replaces empty editor text or appends after a blank line.
 */
package com.norrolix.isql.command;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.EncodingDetector;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.editor.SqlTextViewer;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorPart;

/**
 * 插入模板命令处理器。
 * 
 * @see IHandler
 * @see AbstractHandler
 */
public class TemplateInsertHandler extends AbstractHandler implements IHandler {

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
     * )
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart editorPart = WorkbenchManager.getActiveEditor();
        if (editorPart instanceof SqlEditor) {

            FileDialog fd = new FileDialog(WorkbenchManager.getActiveShell(), SWT.SINGLE);
            fd.setText(Messages.getMessage("isql.command.template_insert_handler.insert_template")); //$NON-NLS-1$

            SqlTextViewer sqlViewer = ((SqlEditor) editorPart).getSqlTextViewer();
            // Built with File.separator so the same folder path works on each platform.
            String path = Globals.DM_HOME + File.separator + "tool" + File.separator + "templates"; //$NON-NLS-1$ //$NON-NLS-2$
            fd.setFilterPath(path);

            fd.setFilterNames(new String[] { Messages.getMessage("file.filter.template"), //$NON-NLS-1$
                Messages.getMessage("file.filter.all") }); //$NON-NLS-1$
            // The second filter adds "*" so names without an extension are listed as well as those
            // matched by "*.*".
            fd.setFilterExtensions(new String[] { "*.tql", "*.*;*" }); //$NON-NLS-1$ //$NON-NLS-2$

            String fileName = fd.open();

            // Covers both a cancelled dialog (null) and an empty path.
            if (StringUtil.isNotEmpty(fileName)) {
                insertTemplate(sqlViewer, fileName);
            }
        }
        return null;
    }

    /**
     * 插入模板：模板读不出时(已显示错误)不改变编辑器的文本。
     */
    void insertTemplate(SqlTextViewer sqlViewer, String fileName) {
        String template = readTemplate(fileName);
        if (template == null) {
            return;
        }
        String text = null;
        // Example: with editor text "SELECT 1" the result is "SELECT 1", two line separators, then
        // the template, so one blank line separates them; with empty text the template replaces it
        // outright.
        if (StringUtil.isEmpty(sqlViewer.getTextWidget().getText())) {
            text = template;
        } else {
            text = sqlViewer.getTextWidget().getText() + SystemUtil.LINE_SEPARATOR
                + SystemUtil.LINE_SEPARATOR + template;
        }
        sqlViewer.getTextWidget().setText(text);
    }

    /**
     * 读取模板。
     * 
     * @param fileName
     *            模板文件路径。
     * @return 模板文本
     */
    private String readTemplate(String fileName) {
        FileInputStream fis = null;
        try {
            File file = new File(fileName);
            // The whole file is held in memory; a file too large to allocate lands in the
            // OutOfMemoryError branch below.
            byte[] rawtext = new byte[(int) file.length()];

            fis = new FileInputStream(file);
            fis.read(rawtext);

            EncodingDetector sinoDetect = new EncodingDetector();
            // The detector returns an index into EncodingDetector.javaname, which gives the Java
            // charset name used to decode the bytes.
            int result = sinoDetect.detectEncoding(rawtext);
            String encoding = EncodingDetector.javaname[result];

            return new String(rawtext, encoding);
        } catch (IOException e) {
            ExceptionDialog.showException(WorkbenchManager.getActiveShell(), Messages.getMessage("isql.command.template_insert_handler.file_open_fail"), e); //$NON-NLS-1$
        } catch (OutOfMemoryError e) {
            // An allocation failure is reported as a too-large file instead of propagating.
            ExceptionDialog.showException(WorkbenchManager.getActiveShell(), Messages.getMessage("isql.command.template_insert_handler.file_too_huge"), e); //$NON-NLS-1$
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    // 忽略。
                }
            }
        }
        // Reached only after an error was shown; the null tells insertTemplate to leave the editor
        // text untouched.
        return null;
    }
}
