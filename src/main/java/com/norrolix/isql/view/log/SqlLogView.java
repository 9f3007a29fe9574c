/*
 * View listing executed SQL statements from the ExecuteLog singleton in a table with status, SQL
 * and time columns. createPartControl fills the table and registers logListener with the log. Each
 * change notification re-reads all log items on the UI thread, and dispose unregisters the
 * listener.
 */
package com.norrolix.isql.view.log;

import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.executor.ExecuteLog;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * SQL日志视图：列出执行过的SQL（打开isql.sqlLog时由执行记录），日志变化时刷新。
 */
public class SqlLogView extends ViewPart
{
    /**
     * 视图ID
     */
    public final static String ID = "com.norrolix.isql.view.log.SqlLogView"; //$NON-NLS-1$

    private SqlLogTableViewer logTableViewer;

    /**
     * The notifying thread is not assumed to be the UI thread, so the refresh is posted to the
     * default display.
     */
    private final Runnable logListener = new Runnable()
    {
        public void run()
        {
            Display.getDefault().asyncExec(new Runnable()
            {
                public void run()
                {
                    // The view can close between posting and running, so a disposed table is
                    // skipped.
                    if (!logTableViewer.getTable().isDisposed())
                        logTableViewer.setElements(ExecuteLog.getInstance().getLogItems().toArray());
                }
            });
        }
    };

    @Override
    public void createPartControl(Composite parent)
    {
        logTableViewer = new SqlLogTableViewer(parent);
        // Header labels first, then the current items, so entries logged before the view opened
        // show at once.
        logTableViewer.setElements(new String[] {
            Messages.getMessage("isql.view.log.sql_log_view.status"), //$NON-NLS-1$
            Messages.getMessage("isql.view.log.sql_log_view.sql"), //$NON-NLS-1$
            Messages.getMessage("isql.view.log.sql_log_view.time")}, //$NON-NLS-1$
            ExecuteLog.getInstance().getLogItems().toArray());
        // Registered only after the viewer exists, because the listener dereferences
        // logTableViewer.
        ExecuteLog.getInstance().addChangeListener(logListener);
    }

    /**
     * @return 日志表格
     */
    public SqlLogTableViewer getLogTableViewer()
    {
        return logTableViewer;
    }

    @Override
    public void setFocus()
    {
        logTableViewer.getTable().setFocus();
    }

    @Override
    public void dispose()
    {
        // Without this the log would keep calling a listener whose table is gone.
        ExecuteLog.getInstance().removeChangeListener(logListener);
        super.dispose();
    }
}
