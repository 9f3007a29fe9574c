/*
 * Shows SQL execution log entries as a table in which each row is an ExecuteLog.LogItem. Column 0
 * shows a centered OK or error icon chosen by the item's success flag, column 1 shows the SQL text
 * and column 2 shows the formatted date. Any other column falls back to the base width and shows
 * no image and empty text.
 */
package com.norrolix.isql.view.log;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.util.DateUtil;
import com.norrolix.isql.executor.ExecuteLog;
import com.norrolix.tool.resource.image.Images;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * SQL执行日志表格Viewer
 */
public class SqlLogTableViewer extends CommonTableViewer
{
    /**
     * Multi-row, full-row selection with both scroll bars and a border.
     */
    public SqlLogTableViewer(Composite parent)
    {
        super(parent, (SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL
                | SWT.H_SCROLL | SWT.BORDER));
    }

    public int getTableType() {
        return 3;
    }

    /**
     * 获取表格列宽度
     *
     * @param columnIndex
     *            列序号
     */
    @Override
    protected int getColumnWidth(int columnIndex)
    {
        // Column 0 holds only the status icon, so it is narrow, while the SQL text column is the
        // widest.
        if (columnIndex == 0)
            return 60;

        if (columnIndex == 1)
            return 200;

        if (columnIndex == 2)
            return 130;

        return super.getColumnWidth(columnIndex);
    }
    
    /**
     * 获取表格列图标
     *
     * @param element
     *            数据对象
     * @param columnIndex
     *            列序号
     */
    protected Image getColumnImage(Object element, int columnIndex)
    {
        if (columnIndex == 0) {
            // Every element is assumed to be an ExecuteLog.LogItem; anything else fails the cast.
            if (((ExecuteLog.LogItem) element).isSuccess())
                return ImageFactory.getImage(Images.OK);
            else
                return ImageFactory.getImage(Images.ERROR);
        }
        return null;
    }

    /**
     * 获取表格列文本
     *
     * @param element
     *            数据对象
     * @param columnIndex
     *            列序号
     */
    @Override
    protected Object getColumnText(Object element, int columnIndex)
    {
        // The cast runs for every column, including column 0, which gets no text.
        ExecuteLog.LogItem logItem = (ExecuteLog.LogItem) element;
        if (columnIndex == 1) {
            return logItem.getSql();
        }

        if (columnIndex == 2) {
            return DateUtil.getDateTime(logItem.getDate());
        }

        // Column 0 returns an empty string so that only its icon is shown.
        return "";
    }

    /**
     * 获取表格列文字对齐方式
     *
     * @param columnIndex
     *            列序号
     */
    protected int getColumnStyle(int columnIndex)
    {
        // Centers the status icon; all text columns are left-aligned.
        if (columnIndex == 0)
            return SWT.CENTER;
        return SWT.LEFT;
    }
}
