/*
 * Deletes the selected file and folder nodes from disk after one confirmation. Anything that is
 * not a ResourceNode is skipped, and so is the root, which has no parent. Each failure gets its
 * own error dialog. Afterwards each distinct parent of the processed nodes is refreshed once.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.navigator.action.ResourceAction;
import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.tool.WorkbenchManager;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * 确认后删除选中的文件和文件夹（文件夹连同其中的内容），根节点除外
 */
class DeleteAction extends ResourceAction
{
    public DeleteAction()
    {
        super(Messages.getMessage("isql.view.navigator.action.delete_action.delete")); //$NON-NLS-1$
        setActionDefinitionId("org.eclipse.ui.edit.delete"); //$NON-NLS-1$
    }

    @Override
    public void run()
    {
        // An empty selection or a cancelled confirmation leaves everything untouched.
        if (getSelection().isEmpty() || !MessageDialog.openConfirm(WorkbenchManager.getActiveShell(), getText(),
            Messages.getMessage("isql.view.navigator.action.delete_action.confirm"))) //$NON-NLS-1$
            return;
        // LinkedHashSet collapses siblings into one refresh per parent, in selection order:
        // deleting three files from one folder refreshes that folder once.
        Set<ResourceNode> parents = new LinkedHashSet<ResourceNode>();
        for (Object element : getSelection().toList())
        {
            if (!(element instanceof ResourceNode) || ((ResourceNode)element).getParent() == null)
                continue;
            ResourceNode node = (ResourceNode)element;
            if (!FileUtil.delete(node.getFile()))
                SimpleMessageDialog.openError(WorkbenchManager.getActiveShell(),
                    Messages.getMessage("isql.view.navigator.action.delete_action.delete_fail", new Object[] {node.getText()})); //$NON-NLS-1$
            // The parent is added even when deletion failed, so the tree shows what is actually
            // left on disk.
            parents.add((ResourceNode)node.getParent());
        }
        for (ResourceNode parent : parents)
            parent.refresh();
    }
}
