/*
 * Creates a folder, shown as a group in the SQL navigator, under the selected folder or the root;
 * the name is taken without adding a .sql suffix.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;

/**
 * 在选中的文件夹（没有选择时在根节点）下新建SQL组（文件夹）
 */
class NewGroupAction extends ResourceAction
{
    public NewGroupAction()
    {
        super(Messages.getMessage("isql.view.navigator.action.new_group_action.new_group")); //$NON-NLS-1$
    }

    @Override
    public void run()
    {
        ResourceNode folder = getSelectionFolder();
        File dir = NameInput.ask(getText(), "", folder.getFile(), false); //$NON-NLS-1$
        if (dir == null)
            return;
        // mkdirs also creates missing parents and returns false when the folder could not be made,
        // which shows the error; the folder node is refreshed either way.
        if (!dir.mkdirs())
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                Messages.getMessage("isql.view.navigator.action.create_fail", new Object[] {dir.getName()})); //$NON-NLS-1$
        NameInput.refresh(folder);
    }
}
