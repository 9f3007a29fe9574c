/*
 * Opens each selected SQL file node in the SQL editor through OpenFileHandler; folders and other
 * selected nodes are ignored.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.command.OpenFileHandler;
import com.norrolix.isql.view.navigator.node.SQLFileNode;

import java.io.File;

/**
 * 在SQL编辑器中打开选中的SQL文件（双击文件时也执行）
 */
class OpenFileAction extends ResourceAction
{
    public OpenFileAction()
    {
        super(Messages.getMessage("isql.view.navigator.action.open_file_action.open")); //$NON-NLS-1$
    }

    @Override
    public void run()
    {
        for (Object element : getSelection().toList())
        {
            // The node object of an SQLFileNode is cast to the File it was built with.
            if (element instanceof SQLFileNode)
                OpenFileHandler.openEditor((File)((SQLFileNode)element).getNodeObject());
        }
    }
}
