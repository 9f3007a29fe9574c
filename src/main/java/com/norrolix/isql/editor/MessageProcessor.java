/*
 * Sends SQL execution progress to the editor's message text widget: the batch start, each
 * statement's header, its parameters, results, success timing, failures and the batch end. The
 * same text also goes to the execution log when the SQL-logging preference is on, and to the spool
 * processor when spooling is enabled and one has been set. Callbacks that may run on a worker
 * thread check for the widget's display thread and otherwise re-run themselves through syncExec.
 * Each appended chunk is also stored as a MessageItem with a level, so resetMessage can redraw the
 * widget filtered by level. The expected call order is setExecuteContext, then begin, then
 * per-statement callbacks, then end.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.jdbc.SQLWithPrintMsgException;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.executor.ExecuteContext;
import com.norrolix.isql.executor.ExecuteItem;
import com.norrolix.isql.executor.ExecuteLog;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.isql.executor.ISpoolProcessor;
import com.norrolix.isql.model.FileBlob;
import com.norrolix.isql.model.FileClob;
import com.norrolix.isql.preference.IsqlPreference;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageProcessor implements IMessageProcessor {
    private SqlEditor sqlEditor;
    private MessageText messageTextWidget;
    private ExecuteContext executeContext;
    private ExecuteLog executeLog;
    private ISpoolProcessor spoolProcessor;
    /**
     * Read from preferences in setExecuteContext, so it only takes effect after that call; when
     * true, the per-statement callbacks return at once, but begin, end and canceled still write.
     */
    private boolean notShowMessage;

    /**
     * Every chunk appended to the widget since the last begin, in order, kept so resetMessage can
     * replay them under a level filter.
     */
    private List<MessageItem> messageItemList;

    /**
     * Filter levels: ALL replays every item, while SUCCESS and ERROR_FAIL keep only items tagged
     * with exactly that level.
     */
    public static final int MESSAGE_LEVEL_ALL = 0;
    public static final int MESSAGE_LEVEL_SUCCESS = 1;
    public static final int MESSAGE_LEVEL_ERROR_FAIL = 2;

    /**
     * Level last applied by resetMessage; begin puts it back to ALL for each new batch.
     */
    private int messageLevel = MESSAGE_LEVEL_ALL;

    private final String ITEM_SEP1 = StringUtil.LINE_SEPARATOR;// 同一条执行结果间的分隔符
    private final String ITEM_SEP2 = StringUtil.LINE_SEPARATOR + StringUtil.LINE_SEPARATOR;// 不同执行结果间的分隔符

    /**
     * Read once at construction, so changing the logging preference later does not affect an
     * existing processor.
     */
    private boolean logSql;

    public MessageProcessor(SqlEditor sqlEditor) {
        this.sqlEditor = sqlEditor;
        this.messageTextWidget = sqlEditor.getMessageTextWidget();
        executeLog = ExecuteLog.getInstance();
        logSql = IsqlPreference.logExecuteSql();
    }

    public SqlEditor getSqlEditor() {
        return sqlEditor;
    }

    @Override
    public void setExecuteContext(ExecuteContext executeContext) {
        this.executeContext = executeContext;
        notShowMessage = IsqlPreference.isNotShowMessage();
    }

    @Override
    public void begin(int count) {
        // A new batch starts unfiltered with an empty item list, so items from earlier runs cannot
        // reappear in resetMessage.
        messageLevel = MESSAGE_LEVEL_ALL;
        if (messageItemList != null)
            messageItemList.clear();
        messageItemList = new ArrayList<MessageItem>();

        String msg = MessageFormat.format(MESSAGE_TOTAL_SQL, Integer.valueOf(count));
        messageTextWidget.append(msg);
        addMessageItem(msg, MESSAGE_LEVEL_ALL, false);
        // Opens a log group that end closes with endGroupExecute; the per-item calls below log
        // inside it.
        if (logSql)
            executeLog.beginGroupExecute(executeContext, msg);
        if (IsqlPreference.isSpool() && spoolProcessor != null)
            spoolProcessor.begin(msg);
    }

    @Override
    public void one(final ExecuteItem executeItem) {
        if (notShowMessage)
            return;

        // SWT widgets may only be touched from their display thread, so off-thread calls go to the
        // else branch and re-enter this method through syncExec, which blocks until it finishes.
        if (messageTextWidget.getDisplay().getThread() == Thread.currentThread()) {
            // SQL longer than the "maximum SQL length shown" preference is cut
            int maxLength = IsqlPreference.getSqlDisplayLength();
            // A length of zero or less turns truncation off; with a limit of 10, a 25-character
            // statement shows its first 10 characters followed by "...".
            String sql = maxLength > 0 && executeItem.sql.length() > maxLength ? executeItem.sql.substring(0, maxLength) + "..." : executeItem.sql;
            String msg = ITEM_SEP2 + MessageFormat.format(MESSAGE_EXECUTE_SQL, executeItem.getIndexText(), sql) + ITEM_SEP1;

            messageTextWidget.append(msg);
            // Marked as an execute item so that a later success or failure item directly after it
            // can raise this header's level to match.
            addMessageItem(msg, MESSAGE_LEVEL_ALL, false, true);
            if (logSql)
                executeLog.beginItemExecute(executeContext, executeItem, msg);
            if (IsqlPreference.isSpool() && spoolProcessor != null)
                spoolProcessor.writeMessage(msg);
        } else {
            messageTextWidget.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    one(executeItem);
                }
            });
        }
    }

    @Override
    public void success(final long nanoseconds) {
        if (notShowMessage)
            return;

        if (messageTextWidget.getDisplay().getThread() == Thread.currentThread()) {
            // The success line always goes to the widget and log, but the spool gets it only when
            // the timing preference is on.
            String msg = MessageFormat.format(MESSAGE_SUCCESS, getTimeUsedText(nanoseconds));
            messageTextWidget.append(msg);
            addMessageItem(msg, MESSAGE_LEVEL_SUCCESS, false);
            if (logSql)
                executeLog.endItemExecute(executeContext, true, msg);
            if (IsqlPreference.isSpool() && spoolProcessor != null && IsqlPreference.isTiming())
                spoolProcessor.writeMessage(msg);
        } else {
            messageTextWidget.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    success(nanoseconds);
                }
            });
        }
    }

    @Override
    public void success(final long nanoseconds, final Object executeId) {
        if (notShowMessage)
            return;

        if (messageTextWidget.getDisplay().getThread() == Thread.currentThread()) {
            String msg = MessageFormat.format(MESSAGE_SUCCESS_WITH_EXECUTE_ID, getTimeUsedText(nanoseconds), executeId);
            // The widget shows a styled variant built from the execute id, while the log and spool
            // below receive the plain formatted text.
            String etMsg = messageTextWidget.parseSuccessTextForEt(msg, executeId);
            messageTextWidget.append(etMsg, true);
            addMessageItem(etMsg, MESSAGE_LEVEL_SUCCESS, true);

            if (logSql)
                executeLog.endItemExecute(executeContext, true, msg);

            if (IsqlPreference.isSpool() && spoolProcessor != null && IsqlPreference.isTiming())
                spoolProcessor.writeMessage(msg);
        } else {
            messageTextWidget.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    success(nanoseconds, executeId);
                }
            });
        }
    }

    @Override
    public void success(final long nanoseconds, final Object executeId, final String warning) {
        if (notShowMessage)
            return;

        if (messageTextWidget.getDisplay().getThread() == Thread.currentThread()) {
            String msg = MessageFormat.format(MESSAGE_SUCCESS_WITH_EXECUTE_ID, getTimeUsedText(nanoseconds), executeId);
            // Like the two-argument overload, but the warning text is passed to the widget's
            // styling and does not appear in the logged or spooled message.
            String etMsg = messageTextWidget.parseSuccessTextForEt(msg, executeId, warning);
            messageTextWidget.append(etMsg, true);
            addMessageItem(etMsg, MESSAGE_LEVEL_SUCCESS, true);

            if (logSql)
                executeLog.endItemExecute(executeContext, true, msg);

            if (IsqlPreference.isSpool() && spoolProcessor != null && IsqlPreference.isTiming())
                spoolProcessor.writeMessage(msg);
        } else {
            messageTextWidget.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    success(nanoseconds, executeId, warning);
                }
            });
        }
    }

    @Override
    public void result(final ExecuteItem executeItem, final String message, final Object... params) {
        if (notShowMessage)
            return;

        if (messageTextWidget.getDisplay().getThread() == Thread.currentThread()) {
            // Message is formatted with MessageFormat only when parameters are given, so a
            // parameterless message keeps any braces or quotes literally.
            String msg = ITEM_SEP1 + (params != null && params.length > 0 ? MessageFormat.format(message, params) : message);
            messageTextWidget.append(msg);
            addMessageItem(msg, MESSAGE_LEVEL_ALL, false);
            if (logSql)
                executeLog.addItemLog(executeContext, msg);
            if (IsqlPreference.isSpool() && spoolProcessor != null)
                spoolProcessor.writeMessage(msg);
        } else {
            messageTextWidget.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    result(executeItem, message, params);
                }
            });
        }
    }

    @Override
    public void fail(final ExecuteItem executeItem, final Throwable t) {
        if (notShowMessage)
            return;

        if (messageTextWidget.getDisplay().getThread() == Thread.currentThread()) {
            // 连接类错误：提供重连链接并关闭会话
            String hyperLink = null;
            Throwable orgT = t;
            SQLException sqlException = null;
            Throwable ft = t;
            // Walks the cause chain and stops at the first SQLException; if none is found, the
            // original throwable is reported as is.
            while (ft != null) {
                if (!(ft instanceof SQLException)) {
                    ft = ft.getCause();
                } else {
                    sqlException = (SQLException)ft;
                    // For one of these four error codes, a reconnect hyperlink is offered and the
                    // editor's session is closed before the message is built.
                    if (sqlException.getErrorCode() == 6001 || sqlException.getErrorCode() == -6010 || sqlException.getErrorCode() == 6060
                            || sqlException.getErrorCode() == 20001) {
                        hyperLink = MESSAGE_RECONNECT;
                        sqlEditor.getSession().close();
                    }
                    break;
                }
            }
            // The message and print text come from the SQLException found in the chain, which may
            // be a cause nested deep inside t.
            ft = sqlException != null ? sqlException : orgT;

            // A NullPointerException is shown as the fixed null-pointer message instead of its own
            // text.
            String msg = (ft instanceof NullPointerException) ? MESSAGE_NULLPOINTER : ft.getMessage();
            if (sqlException != null) {
                // The error code is inserted before the first colon, so "Syntax error: near x"
                // with code 2007 becomes "Syntax error[2007]: near x"; without a colon the text is
                // unchanged, and so is a missing text.
                int idx = msg == null ? -1 : msg.indexOf(':');
                if (idx > -1) {
                    msg = msg.substring(0, idx) + "[" + sqlException.getErrorCode() + "]" + msg.substring(idx);
                }
            }

            String styledMsg = null;
            String printMsg = null;
            // Print output from SQLWithPrintMsgException is attached only when no reconnect link
            // is shown; with a link, the error text carries the link instead.
            if (hyperLink == null) {
                if (ft instanceof SQLWithPrintMsgException) {
                    printMsg = ((SQLWithPrintMsgException)ft).getPrintMsg();
                }
                if (executeItem != null) {
                    // Offsets of the failed statement are passed so the error text can refer back
                    // to that span in the editor.
                    styledMsg = messageTextWidget.buildErrorText(msg, executeItem.getIndexText(), executeItem.startOffset, executeItem.endOffset, null, printMsg);
                } else {
                    styledMsg = messageTextWidget.buildErrorText(msg);
                }
            } else {
                if (executeItem != null) {
                    styledMsg = messageTextWidget.buildErrorText(msg, executeItem.getIndexText(), executeItem.startOffset, executeItem.endOffset, hyperLink);
                } else {
                    styledMsg = messageTextWidget.buildErrorText(msg);
                }
            }
            messageTextWidget.append(styledMsg, true);
            addMessageItem(styledMsg, MESSAGE_LEVEL_ERROR_FAIL, true);
            // Brings the message tab forward so the failure is visible even if a result tab was
            // selected.
            showMessage();

            if (logSql)
                executeLog.endItemExecute(executeContext, false, msg + ITEM_SEP1);

            if (IsqlPreference.isSpool() && spoolProcessor != null)
                spoolProcessor.writeMessage(msg + ITEM_SEP1);
        } else {
            messageTextWidget.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    fail(executeItem, t);
                }
            });
        }
    }

    @Override
    public void end(int successCount, int failCount) {
        // Summary lines are added only for non-zero counts: 3 successes and 1 failure give two
        // lines, while zero for both leaves only the separator.
        String msg = ITEM_SEP2;
        if (successCount > 0) {
            msg += MessageFormat.format(MESSAGE_SUCCESS_SQL, Integer.valueOf(successCount));
            msg += SystemUtil.LINE_SEPARATOR;
        } else {
            // If no statement succeeded, the message tab is brought forward because no result tab
            // is worth showing.
            showMessage();
        }
        if (failCount > 0)
            msg += MessageFormat.format(MESSAGE_FAIL_SQL, Integer.valueOf(failCount)) + SystemUtil.LINE_SEPARATOR;

        messageTextWidget.append(msg);
        addMessageItem(msg, MESSAGE_LEVEL_ALL, false);
        if (logSql)
            executeLog.endGroupExecute(executeContext, msg);
        // Closes the spool section opened by spoolProcessor.begin in begin.
        if (IsqlPreference.isSpool() && spoolProcessor != null)
            spoolProcessor.end(msg);
    }

    @Override
    public void message(final ExecuteItem executeItem, final String message, final Object... params) {
        if (notShowMessage)
            return;

        if (messageTextWidget.getDisplay().getThread() == Thread.currentThread()) {
            // Starts with the double separator, so it reads as a new block rather than as part of
            // the previous statement's output.
            String msg = ITEM_SEP2 + (params != null && params.length > 0 ? MessageFormat.format(message, params) : message);
            messageTextWidget.append(msg);
            addMessageItem(msg, MESSAGE_LEVEL_ALL, false);
            // Logging and spooling happen only for messages tied to a statement with non-empty
            // SQL; such a message ends that statement's log entry as not successful.
            if (executeItem != null && StringUtil.isNotEmpty(executeItem.sql)) {
                if (logSql)
                    executeLog.endItemExecute(executeContext, false, msg);
                if (IsqlPreference.isSpool() && spoolProcessor != null)
                    spoolProcessor.writeMessage(msg);
            }
        } else {
            messageTextWidget.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    message(executeItem, message, params);
                }
            });
        }
    }

    @Override
    public void error(final ExecuteItem executeItem, final String message, final Object... params) {
        if (notShowMessage)
            return;

        if (messageTextWidget.getDisplay().getThread() == Thread.currentThread()) {
            String msg = (params != null && params.length > 0 ? MessageFormat.format(message, params) : message);
            String styledMsg = null;
            if (executeItem != null) {
                // Unlike fail, no index text is passed, only the statement's offsets.
                styledMsg = messageTextWidget.buildErrorText(msg, executeItem.startOffset, executeItem.endOffset);
            } else {
                styledMsg = messageTextWidget.buildErrorText(msg);
            }
            messageTextWidget.append(styledMsg, true);
            addMessageItem(styledMsg, MESSAGE_LEVEL_ERROR_FAIL, true);
            showMessage();

            if (executeItem != null && StringUtil.isNotEmpty(executeItem.sql)) {
                if (logSql)
                    executeLog.endItemExecute(executeContext, false, msg + ITEM_SEP2);
                if (IsqlPreference.isSpool() && spoolProcessor != null)
                    spoolProcessor.writeMessage(msg + ITEM_SEP2);
            }
        } else {
            messageTextWidget.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    error(executeItem, message, params);
                }
            });
        }
    }

    @Override
    public void canceled() {
        // Cancellation may arrive after the editor has closed, so it returns once the widget is
        // disposed; the cancel note is only displayed, not logged or spooled.
        if (messageTextWidget.isDisposed())
            return;

        String msg = ITEM_SEP2 + MESSAGE_CANCELED;
        messageTextWidget.append(msg);
        addMessageItem(msg, MESSAGE_LEVEL_ALL, false);
    }

    @Override
    public void showMessage() {
        // Tab 0 of the result folder holds the message widget.
        sqlEditor.getResultTabFolder().setSelection(0);
    }

    /**
     * Splits nanoseconds into whole minutes, whole seconds and rounded milliseconds, and omits
     * zero minutes or seconds; 61,234,500,000 ns gives 1 minute, 1 second and 234.5 ms rounded to
     * 235, joined by single spaces.
     */
    private String getTimeUsedText(long nanoseconds) {
        long minute = nanoseconds / 60000000000L;
        long seconds = (nanoseconds % 60000000000L) / 1000000000L;
        double milliseconds = (nanoseconds % 1000000000L) / 1000000.0D;
        String result = "";
        if (minute > 0L)
            result += Messages.getMessage("isql.editor.message_processor.minutes", new Object[] { String.valueOf(minute) });
        if (seconds > 0L) {
            if (minute > 0L) {
                result += " ";
            }
            result += Messages.getMessage("isql.editor.message_processor.seconds", new Object[] { String.valueOf(seconds) });
        }
        if (minute > 0L || seconds > 0L)
            result += " ";
        // Milliseconds are always appended, so 500,000 ns (0.5 ms, rounded to 1) still yields a
        // milliseconds-only text.
        result += Messages.getMessage("isql.editor.message_processor.millseconds", new Object[] { String.valueOf(Math.round(milliseconds)) });

        return result;
    }

    /**
     * One appended chunk: its text, filter level, whether it must be appended as styled text, and
     * whether it is a statement header or parameter block whose level can be raised later.
     */
    class MessageItem {
        private String message;

        private int level;

        private boolean styled;

        private boolean executeItem;

        public MessageItem(String message, int level, boolean styled, boolean executeItem) {
            this.message = message;
            this.level = level;
            this.styled = styled;
            this.executeItem = executeItem;
        }

        public String getMessage() {
            return message;
        }

        public boolean isStyled() {
            return styled;
        }

        public int getLevel() {
            return level;
        }

        public boolean isExecuteItem() {
            return executeItem;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    private void addMessageItem(String message, int messageLevel, boolean styled) {
        addMessageItem(message, messageLevel, styled, false);
    }

    /**
     * Creates the list on demand for calls made before begin. When a SUCCESS or ERROR_FAIL item is
     * added and the item directly before it is an execute item, that earlier item takes the same
     * level, so a filtered view keeps each statement header next to its outcome. A result line in
     * between stops this.
     */
    private void addMessageItem(String message, int messageLevel, boolean styled, boolean executeItem) {
        int size = 0;
        MessageItem item = null;
        if (messageItemList == null) {
            messageItemList = new ArrayList<MessageItem>();
        }

        size = messageItemList.size();
        messageItemList.add(new MessageItem(message, messageLevel, styled, executeItem));

        // 修改成执行item中执行结果
        if (size > 0 && (messageLevel == MESSAGE_LEVEL_SUCCESS || messageLevel == MESSAGE_LEVEL_ERROR_FAIL)) {
            item = messageItemList.get(size - 1);
            // Only the directly preceding item is checked; if param added a block after the
            // header, that block gets the level instead of the header.
            if (item.isExecuteItem())
                item.setLevel(messageLevel);
        }
    }

    public void resetMessage(final int messageLevel) {
        if (messageItemList != null) {
            // The widget is rebuilt from the stored items, so text added to it by other means is
            // lost; with no items stored, nothing is cleared and the level is left unchanged.
            messageTextWidget.clear();

            for (final MessageItem msgItem : messageItemList) {
                if (messageLevel == MESSAGE_LEVEL_ALL) {
                    // Each item is appended with its own styled flag, so error and success styling
                    // survives the replay.
                    messageTextWidget.append(msgItem.getMessage(), msgItem.isStyled());
                } else {
                    // 获得当前级别msg
                    if (messageLevel == msgItem.getLevel()) {
                        messageTextWidget.append(msgItem.getMessage(), msgItem.isStyled());
                    }
                }
            }
            this.messageLevel = messageLevel;
        }
    }

    public int getMessageLevel() {
        return messageLevel;
    }

    @Override
    public void setSpoolProcessor(ISpoolProcessor spoolProcessor) {
        this.spoolProcessor = spoolProcessor;
    }

    @Override
    public void param(final List<Object> params) {
        if (notShowMessage)
            return;

        if (messageTextWidget.getDisplay().getThread() == Thread.currentThread()) {
            String msg = "";
            int i = 1;
            // Parameters are numbered from 1 in list order; file-backed CLOB and BLOB values are
            // shown as placeholder labels instead of their contents, and nulls are passed to the
            // message as they are.
            for (Object param : params) {
                if (param == null)
                    msg += Messages.getMessage("isql.executor.i_message_processor.input_parameter", new Object[] { Integer.valueOf(i), param }) + SystemUtil.LINE_SEPARATOR;
                else if (param instanceof FileClob)
                    msg += Messages
                            .getMessage("isql.executor.i_message_processor.input_parameter", new Object[] { Integer.valueOf(i), SQLUtil.COLUMN_VALUE_CLOB }) + SystemUtil.LINE_SEPARATOR;
                else if (param instanceof FileBlob)
                    msg += Messages
                            .getMessage("isql.executor.i_message_processor.input_parameter", new Object[] { Integer.valueOf(i), SQLUtil.COLUMN_VALUE_BLOB }) + SystemUtil.LINE_SEPARATOR;
                else
                    msg += Messages
                            .getMessage("isql.executor.i_message_processor.input_parameter", new Object[] { Integer.valueOf(i), param }) + SystemUtil.LINE_SEPARATOR;
                i++;
            }

            messageTextWidget.append(msg);
            // Stored as a styled execute item, so a following success or failure sets this block's
            // level.
            addMessageItem(msg, MESSAGE_LEVEL_ALL, true, true);

            // Parameter lists go to the spool but are not written to the execution log.
            if (IsqlPreference.isSpool() && spoolProcessor != null)
                spoolProcessor.writeMessage(msg);
        } else {
            messageTextWidget.getDisplay().syncExec(new Runnable() {
                @Override
                public void run() {
                    param(params);
                }
            });
        }
    }
}
