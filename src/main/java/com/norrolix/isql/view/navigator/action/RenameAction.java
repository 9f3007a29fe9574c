/*
 * Renames the one selected file or folder node on disk, asking for the new name through NameInput
 * with the current name filled in. File nodes get the .sql suffix rule and folders do not, and the
 * root is never renamed. After a successful rename the parent is refreshed. An imported external
 * folder directly under the root is first re-registered under its new path.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.gui.navigator.node.FileNode;
import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.isql.view.navigator.node.SQLRootNode;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;

/**
 * 重命名选中的文件或文件夹；不能改成同一文件夹中已有的名称。
 */
class RenameAction extends ResourceAction
{
    public RenameAction()
    {
        super(Messages.getMessage("isql.view.navigator.action.rename_action.rename")); //$NON-NLS-1$
        setActionDefinitionId("org.eclipse.ui.edit.rename"); //$NON-NLS-1$
    }

    @Override
    public void run()
    {
        Object element = getSelectionElement();
        // The root has no parent and is excluded; a non-resource selection does nothing.
        if (!(element instanceof ResourceNode) || ((ResourceNode)element).getParent() == null)
            return;
        ResourceNode node = (ResourceNode)element;
        File file = node.getFile();
        // Validation uses the file's own parent directory, which is where renameTo places the new
        // name.
        File newFile = NameInput.ask(getText(), file.getName(), file.getParentFile(), node instanceof FileNode);
        if (newFile == null)
            return;
        // renameTo only reports success or failure; on failure nothing is refreshed and the import
        // list is left alone.
        if (!file.renameTo(newFile))
        {
            SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                Messages.getMessage("isql.view.navigator.action.rename_action.rename_fail", new Object[] {file.getName()})); //$NON-NLS-1$
            return;
        }
        ResourceNode parent = (ResourceNode)node.getParent();
        // 导入的外部文件夹改名后，导入的是新路径
        if (node instanceof SQLFolderNode && ((SQLFolderNode)node).isExt() && parent instanceof SQLRootNode)
        {
            ((SQLRootNode)parent).unImportFolder(file);
            ((SQLRootNode)parent).importFolder(newFile);
        }
        // unImportFolder and importFolder each refresh the root already; this refresh covers every
        // other parent.
        parent.refresh();
    }
}
