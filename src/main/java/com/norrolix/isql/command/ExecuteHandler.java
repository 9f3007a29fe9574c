/*
 * Base for handlers that forward workbench commands to actions held by the active SqlEditor. Each
 * subclass only supplies a command id, and getAction looks the action up in the active editor by
 * that id. isEnabled mirrors the action's enabled state, setEnabled copies that state into the
 * handler's base enablement, and execute runs the action. Nothing is cached, so every call follows
 * whichever editor is active at that moment.
 */
package com.norrolix.isql.command;

import com.norrolix.isql.editor.SqlEditor;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;

/**
 * 命令处理器父类。
 * 
 * @see AbstractHandler
 */
public abstract class ExecuteHandler extends AbstractHandler {

    /**
     * 执行所有（R）- 命令ID
     */
    public static final String EXECUTE_ALL = "com.norrolix.ui.action.query.executeAll"; //$NON-NLS

    /**
     * 执行当前（B）- 命令ID
     */
    public static final String EXECUTE_BULK = "com.norrolix.ui.action.query.executeBulk"; //$NON-NLS

    /**
     * 逐步执行（T）- 命令ID
     */
    public static final String EXECUTE_STEP = "com.norrolix.ui.action.query.executeStep"; //$NON-NLS

    /**
     * 执行脚本（C）- 命令ID
     */
    public static final String EXECUTE_SCRIPT = "com.norrolix.ui.action.query.executeScript"; //$NON-NLS

    /**
     * 中止（C）- 命令ID
     */
    public static final String EXECUTE_STOP = "com.norrolix.ui.action.query.executeStop"; //$NON-NLS

    /**
     * 提交（M）- 命令ID
     */
    public static final String EXECUTE_COMMIT = "com.norrolix.ui.action.query.executeCommit"; //$NON-NLS

    /**
     * 回滚（O）- 命令ID
     */
    public static final String EXECUTE_ROLLBACK = "com.norrolix.ui.action.query.executeRollback"; //$NON-NLS

    /**
     * 显示执行计划（L）- 命令ID
     */
    public static final String EXECUTE_PLAN = "com.norrolix.ui.action.query.executePlan"; //$NON-NLS

    /**
     * AUTOTRACE（A）- 命令ID
     */
    public static final String EXECUTE_AUTOTRACE = "com.norrolix.ui.action.query.executeAutoTrace"; //$NON-NLS

    /**
     * 闪回执行（F）- 命令ID
     */
    public static final String EXECUTE_FLASHBACK = "com.norrolix.ui.action.query.executeFlashback"; //$NON-NLS

    /**
     * 执行所有语句（E）- 命令ID
     */
    public static final String EXECUTE_ALL_EDITOR = "com.norrolix.ui.action.query.executeAllEditor"; //$NON-NLS

    /**
     * 判断该命令的状态是否可用。
     * 
     * @see org.eclipse.core.commands.AbstractHandler#isEnabled()
     */
    @Override
    public boolean isEnabled() {
        IAction action = this.getAction();
        // False when no action is found, so a handler is disabled whenever the active editor is
        // not a SqlEditor or holds no action for this id.
        return action != null ? action.isEnabled() : false;
    }

    /**
     * 获取此命令对应的Action对象。
     * 
     * @return action 获取的Action对象
     */
    protected IAction getAction() {

        IEditorPart editorPart = WorkbenchManager.getActiveEditor();
        // instanceof also rejects null, so having no active editor yields null rather than an
        // exception.
        if (editorPart instanceof SqlEditor) {
            return ((SqlEditor) editorPart).getAction(getCommandId());
        }
        return null;
    }

    /**
     * 返回命令ID。
     * 
     * @return commandId 命令ID
     */
    protected abstract String getCommandId();

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.AbstractHandler#setEnabled(java.lang.Object)
     */
    @Override
    public void setEnabled(Object evaluationContext) {
        // The evaluation context is ignored; enablement is recomputed from the current editor's
        // action on each call.
        this.setBaseEnabled(this.isEnabled());
    }

    /*
     * 
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
     * )
     */
    public Object execute(ExecutionEvent event) throws ExecutionException {
        // All the work is delegated to the editor's action; the handler result is null.
        getAction().run();
        return null;
    }

}
