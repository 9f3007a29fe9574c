/*
 * Routes the stop command to the matching SqlEditor action through ExecuteHandler.
 */
package com.norrolix.isql.command;

/**
 * 停止执行命令
 */
public class ExecuteStopHandler extends ExecuteHandler {

    /**
     * 返回命令ID。
     * 
     * @return 命令id
     */
    protected String getCommandId() {
        return EXECUTE_STOP;
    }

}
