/*
 * Handles the shortcut customization command by opening a QueryShortcutDialog over the active
 * shell; the handler keeps no state and the dialog does all the work.
 */
package com.norrolix.isql.command;

import com.norrolix.isql.dialog.QueryShortcutDialog;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

/**
 * 命令处理器的定制（快捷键）。
 * 
 * @see IHandler
 * @see AbstractHandler
 */
public class CustomizeHandler extends AbstractHandler implements IHandler {

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
     * )
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        QueryShortcutDialog dialog = new QueryShortcutDialog(WorkbenchManager.getActiveShell());
        dialog.open();
        // Whatever the dialog returns from open is not used; the handler result is null.
        return null;
    }

}
