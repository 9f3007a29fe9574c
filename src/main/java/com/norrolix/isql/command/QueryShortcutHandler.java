/*
 * Runs the query shortcut command. The command's digit parameter picks a statement from
 * QueryShortcut.queryShortcutMap. If the active editor is a SqlEditor and that statement is not
 * blank, the handler executes the statement followed by a space and the editor's current
 * selection.
 */
package com.norrolix.isql.command;

import com.norrolix.common.util.StringUtil;
import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.isql.model.QueryShortcut;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;

/**
 * 查询快捷键(Alt+Shift+0到9)命令处理器：在SQL编辑器中执行快捷键的语句，后跟一个空格和选中的文本。
 * 
 * @see IHandler
 * @see AbstractHandler
 */
public class QueryShortcutHandler extends AbstractHandler implements IHandler {

    /**
     * 命令id
     */
    public static final String ID = "com.norrolix.ui.action.query.queryShortcut"; //$NON-NLS-1$

    /**
     * 命令参数：快捷键的数字0到9
     */
    public static final String KEY = "com.norrolix.ui.action.query.queryShortcut.key"; //$NON-NLS-1$

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart editorPart = WorkbenchManager.getActiveEditor();
        // Integer.valueOf throws NumberFormatException if the parameter is missing or not a
        // number. A digit with no entry in the map gives null, and the blank check below treats
        // null as empty.
        String text = QueryShortcut.queryShortcutMap.get(Integer.valueOf(event.getParameter(KEY)));
        // 没有设置语句的快捷键什么也不做
        if (editorPart instanceof SqlEditor && StringUtil.isNotEmpty(StringUtil.trimToEmpty(text))) {
            SqlEditor sqlEditor = (SqlEditor) editorPart;
            // Example: the shortcut text "SELECT * FROM" with "T1" selected runs "SELECT * FROM
            // T1". With no selection the trailing space stays in the statement.
            sqlEditor.executeQuery(text + " " + sqlEditor.getSqlTextViewer().getTextWidget().getSelectionText()); //$NON-NLS-1$
        }
        return null;
    }
}
