/*
 * Keeps one SQL executor per editor in a shared static map and routes execute, stop and shutdown
 * requests to it. execute creates the executor on first use, wired to that editor's text and
 * output processors, and on every call refreshes its session and preference-driven settings before
 * running. stop halts every executor sharing the editor's session and then resets that session's
 * connection. An executor stays cached until shutdown is called for its editor.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.persistence.jdbc.StatementPool;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.util.ReflectUtil;
import com.norrolix.isql.executor.IExecuteListener;
import com.norrolix.isql.executor.NonBlockingSQLExecutor;
import com.norrolix.isql.executor.SQLExecutor;
import com.norrolix.isql.preference.IsqlPreference;

import java.util.HashMap;

public class SqlEngine {
    /**
     * Keyed by editor instance; an entry lives from the first execute until shutdown for that
     * editor.
     */
    private static HashMap<SqlEditor, SQLExecutor> sqlExecutorMap;

    static {
        sqlExecutorMap = new HashMap<SqlEditor, SQLExecutor>();
    }

    /**
     * Document and processors are wired only at creation, while session, flashback condition,
     * autotrace level and the four preference flags are re-applied on each call, so edits between
     * runs take effect.
     */
    public static void execute(SqlEditor sqlEditor, int type, IExecuteListener executeListener) {
        SQLExecutor sqlExecutor = sqlExecutorMap.get(sqlEditor);
        if (sqlExecutor == null) {
            sqlExecutor = new NonBlockingSQLExecutor(sqlEditor.getSqlTextViewer().getTextWidget().getShell(),
                    sqlEditor.getSession());
            sqlExecutor.setSqlDocument(new SqlExecutorDocument(sqlEditor));
            sqlExecutor.setMessageProcessor(sqlEditor.getMessageProcessor());
            sqlExecutor.setResultProcessor(sqlEditor.getResultProcessor());
            sqlExecutor.setSpoolProcessor(sqlEditor.getSpoolProcessor());
            sqlExecutor.setStatusProcessor(sqlEditor.getStatusProcessor());
            sqlExecutorMap.put(sqlEditor, sqlExecutor);
        }
        sqlExecutor.setSession(sqlEditor.getSession());
        sqlExecutor.setFlashbackQueryCondition(sqlEditor.getFlashbackQueryCondition());
        sqlExecutor.setAutoTraceLevel(sqlEditor.getAutoTraceLevel());
        sqlExecutor.setContinueWhenError(IsqlPreference.isContinueWhenError());
        sqlExecutor.setAutoCommit(IsqlPreference.isAutoCommit());
        sqlExecutor.setEscapeProcessing(IsqlPreference.isEscapeProcessing());
        sqlExecutor.setShowExplainPlan(IsqlPreference.isShowPlan());
        sqlExecutor.execute(type, executeListener);
    }

    public static void stop(SqlEditor sqlEditor) {
        SQLExecutor sqlExecutor = sqlExecutorMap.get(sqlEditor);
        if (sqlExecutor != null) {
            Session session = sqlExecutor.getSession();
            if (session != null) {
                // Executors of other editors holding the same Session object, compared by
                // identity, are stopped too, since the connection reset below affects them as
                // well.
                for (SQLExecutor executor : sqlExecutorMap.values()) {
                    if (executor.getSession() == session) {
                        if (!executor.isStop()) {
                            executor.stop();
                        }
                    }
                }
                sqlExecutor.stop();
                try {
                    // Invokes a method named reset on the connection by reflection, then drops the
                    // connection from the statement pool; failures here are ignored.
                    ReflectUtil.executeMethod(session.getConnection(), "reset");
                    StatementPool.removeConnection(session.getConnection());                        
                } catch (Exception e) {
                }
            }
        }
    }
    
    public static SQLExecutor getSQLExecutor(SqlEditor sqlEditor){
    	return sqlExecutorMap.get(sqlEditor);
    }

    public static void shutdown(SqlEditor sqlEditor) {
        SQLExecutor sqlExecutor = sqlExecutorMap.get(sqlEditor);
        if (sqlExecutor != null) {
            sqlExecutor.shutdown();
            // Once removed, the next execute for this editor builds a fresh executor.
            sqlExecutorMap.remove(sqlEditor);
        }
    }
    
    public static HashMap<SqlEditor, SQLExecutor> getSqlExecutorMap() {
        return sqlExecutorMap;
    }
}
