/*
 * Routes the flashback execute command to the matching SqlEditor action through ExecuteHandler.
 */
package com.norrolix.isql.command;

/**
 * 闪回执行命令处理器。
 */
public class ExecuteFlashbackHandler extends ExecuteHandler {

    /**
     * 返回命令ID。
     * 
     * @return 命令id
     */
    protected String getCommandId() {
        return EXECUTE_FLASHBACK;
    }

}
