/*
 * Prompts for a file or folder name for the create and rename actions and turns it into a File
 * inside a given folder. ask opens an input dialog whose validator calls validate on every edit.
 * Both validate and ask resolve the text through toFile, so the name that is checked is exactly
 * the one returned. refresh reloads a folder node after a change and expands it.
 */
package com.norrolix.isql.view.navigator.action;

import com.norrolix.common.gui.navigator.ResourceTreeViewer;
import com.norrolix.common.gui.navigator.node.ResourceNode;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.tool.WorkbenchManager;

import java.io.File;

import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;

/**
 * 新建和重命名时输入文件或文件夹名：名称不能为空，也不能与同一文件夹中已有的重名。
 */
final class NameInput
{
    private NameInput()
    {
    }

    /**
     * 输入名称
     *
     * @param title 对话框标题
     * @param initial 初始名称
     * @param dir 所在文件夹
     * @param sql 是否SQL文件（名称不以.sql结尾时补上）
     * @return 文件，取消时为null
     */
    static File ask(String title, String initial, final File dir, final boolean sql)
    {
        InputDialog dialog = new InputDialog(WorkbenchManager.getActiveShell(), title,
            Messages.getMessage("isql.view.navigator.action.name_input.name"), initial, new IInputValidator() //$NON-NLS-1$
            {
                public String isValid(String newText)
                {
                    // Runs on each edit of the text; returning null enables OK, and any message
                    // disables it and is shown.
                    return validate(dir, newText, sql);
                }
            });
        if (dialog.open() != Window.OK)
            return null;
        return toFile(dir, dialog.getValue(), sql);
    }

    /**
     * 检查名称
     *
     * @return 错误信息，名称可用时为null
     */
    static String validate(File dir, String name, boolean sql)
    {
        // Blank or whitespace-only text is rejected here, before toFile trims it.
        if (StringUtil.isEmpty(StringUtil.trim(name)))
            return Messages.getMessage("isql.view.navigator.action.name_input.empty"); //$NON-NLS-1$
        File file = toFile(dir, name, sql);
        // For a rename the unchanged original name already exists, so OK stays disabled until the
        // name is changed.
        if (file.exists())
            return Messages.getMessage("isql.view.navigator.action.name_input.exists", new Object[] {file.getName()}); //$NON-NLS-1$
        return null;
    }

    private static File toFile(File dir, String name, boolean sql)
    {
        name = name.trim();
        // The suffix check ignores case: after trimming, " q " becomes "q.sql", "q.SQL" stays as
        // it is, and "q.sql.txt" becomes "q.sql.txt.sql".
        if (sql && !name.toUpperCase().endsWith(".SQL")) //$NON-NLS-1$
            name += ".sql"; //$NON-NLS-1$
        return new File(dir, name);
    }

    /**
     * 刷新文件夹并展开它
     */
    static void refresh(ResourceNode folder)
    {
        folder.refresh();
        ResourceTreeViewer viewer = folder.getTree();
        // A null viewer skips expansion, and the root itself is never expanded.
        if (viewer != null && folder != viewer.getRoot())
            viewer.setExpandedState(folder, true);
    }
}
