/*
 * Command handler that opens a TemplateParaReplaceDialog over the active shell for the active
 * SqlEditor and hands it that editor's text viewer.
 */
package com.norrolix.isql.command;

import com.norrolix.isql.dialog.TemplateParaReplaceDialog;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;

/**
 * 模板参数替换命令处理器
 */
public class TemplateParaReplaceHandler extends AbstractHandler implements IHandler {

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
     * )
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart editorPart = WorkbenchManager.getActiveEditor();
        // Does nothing unless the active editor is a SqlEditor; the dialog then works on that
        // editor's text viewer.
        if (!(editorPart instanceof SqlEditor)) {
            return null;
        }
        TemplateParaReplaceDialog dialog = new TemplateParaReplaceDialog(WorkbenchManager.getActiveShell());
        // The viewer is handed over before open, so it is already set when the dialog is shown.
        dialog.setSQLViewer(((SqlEditor) editorPart).getSqlTextViewer());
        dialog.open();
        // The result is null whether the dialog was confirmed or cancelled; its outcome is not
        // read here.
        return null;
    }

}
