/*
 * Routes the bulk execute command to the matching SqlEditor action via ExecuteHandler.
 */
package com.norrolix.isql.command;

/**
 * Bulk执行命令处理器
 */
public class ExecuteBulkHandler extends ExecuteHandler {

    /**
     * 返回命令ID。
     * 
     * @return 命令id
     */
    protected String getCommandId() {
        return EXECUTE_BULK;
    }

}
