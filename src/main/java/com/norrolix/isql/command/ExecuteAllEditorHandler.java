/*
 * Routes the execute-all-statements command to the matching SqlEditor action through
 * ExecuteHandler.
 */
package com.norrolix.isql.command;

/**
 * 执行编辑器中所有命令处理器
 */
public class ExecuteAllEditorHandler extends ExecuteHandler {

    /**
     * 返回命令ID。
     * 
     * @return 命令id
     */
    protected String getCommandId() {
        return EXECUTE_ALL_EDITOR;
    }

}
