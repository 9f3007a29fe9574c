/*
 * Creates an empty SQL file in the folder given by getSelectionFolder, after NameInput has checked
 * the name and added .sql where needed. A failure shows an error dialog with the exception, and
 * the folder is refreshed and expanded either way.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;
import java.io.IOException;

/**
 * 在选中的文件夹（没有选择时在根节点）下新建SQL文件
 */
class NewFileAction extends ResourceAction
{
    public NewFileAction()
    {
        super(Messages.getMessage("isql.view.navigator.action.new_file_action.new_file")); //$NON-NLS-1$
    }

    @Override
    public void run()
    {
        ResourceNode folder = getSelectionFolder();
        File file = NameInput.ask(getText(), "", folder.getFile(), true); //$NON-NLS-1$
        // Null means the user cancelled the dialog.
        if (file == null)
            return;
        try
        {
            file.createNewFile();
        }
        catch (IOException e)
        {
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                Messages.getMessage("isql.view.navigator.action.create_fail", new Object[] {file.getName()}), e); //$NON-NLS-1$
        }
        // Runs after a failure too, so the tree shows the real content of the folder.
        NameInput.refresh(folder);
    }
}
