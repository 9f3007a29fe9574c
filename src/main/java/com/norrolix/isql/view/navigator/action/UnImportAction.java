/*
 * Removes each selected imported folder from the root's stored import list, leaving the folder
 * itself on disk. Only external folder nodes whose parent is the root qualify, and each removal
 * saves the list and refreshes the root.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.view.navigator.node.SQLFolderNode;
import com.norrolix.isql.view.navigator.node.SQLRootNode;

/**
 * 取消导入选中的外部文件夹（只从SQL管理中移除，不删除文件夹）
 */
class UnImportAction extends ResourceAction
{
    public UnImportAction()
    {
        super(Messages.getMessage("isql.view.navigator.action.un_import_action.un_import")); //$NON-NLS-1$
    }

    @Override
    public void run()
    {
        for (Object element : getSelection().toList())
        {
            if (element instanceof SQLFolderNode && ((SQLFolderNode)element).isExt()
                && ((SQLFolderNode)element).getParent() instanceof SQLRootNode)
                ((SQLRootNode)((SQLFolderNode)element).getParent()).unImportFolder(((SQLFolderNode)element).getFile());
        }
    }
}
