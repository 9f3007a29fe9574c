/*
 * Lets the user pick an external folder in a directory dialog and adds it to the imported folders
 * of the SQL navigator's root node, which stores the path and refreshes the tree.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.view.navigator.node.SQLRootNode;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;

import org.eclipse.swt.widgets.DirectoryDialog;

/**
 * 选择一个外部文件夹，导入到根节点下
 */
class ImportAction extends ResourceAction
{
    public ImportAction()
    {
        super(Messages.getMessage("isql.view.navigator.action.import_action.import")); //$NON-NLS-1$
    }

    @Override
    public void run()
    {
        DirectoryDialog dialog = new DirectoryDialog(WorkbenchManager.getActiveShell());
        dialog.setMessage(Messages.getMessage("isql.view.navigator.action.import_action.choose_folder")); //$NON-NLS-1$
        String path = dialog.open();
        // Null means the dialog was cancelled.
        if (path == null)
            return;
        // The viewer's root is cast to SQLRootNode, which owns the list of imported folders.
        SQLRootNode root = (SQLRootNode)actionProvider.getResourceViewer().getRoot();
        // importFolder returns false only when the same absolute path is already imported, and
        // that is the case the error dialog reports.
        if (!root.importFolder(new File(path)))
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                Messages.getMessage("isql.view.navigator.action.import_action.imported")); //$NON-NLS-1$
    }
}
