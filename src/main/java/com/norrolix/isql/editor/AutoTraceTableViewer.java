/*
 * Table viewer for AutoTraceItem rows, with a name column and an additional-information column.
 * The constructor sets up the columns from the list it is given. The caller supplies the rows
 * later through setElements.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.isql.model.AutoTraceItem;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 自动跟踪结果视图表格
 */
public class AutoTraceTableViewer extends CommonTableViewer {
    private List<AutoTraceItem> autoTraceItemList;

    public AutoTraceTableViewer(Composite parent, List<AutoTraceItem> autoTraceItemList) {
        super(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        this.autoTraceItemList = autoTraceItemList;
        init();
    }

    private void init() {
        // Headers are set only when the list has items. A null or empty list defines no columns
        // and no rows.
        if (autoTraceItemList != null && autoTraceItemList.size() > 0) {
            setElements(new String[]{
                    Messages.getMessage("isql.editor.autotrace_table_viewer.tv.name"),
                    Messages.getMessage("isql.editor.autotrace_table_viewer.tv.additional_information")}, new Object[0]);
        } else {
            setElements(new Object[0]);
        }
    }
    
    protected int getColumnStyle(int columnIndex) {
        return SWT.LEFT;
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        // Column widths are 200 pixels for the name and 300 for the info. Any other index uses the
        // base width.
        switch (columnIndex) {
            case 0:
                return 200;
            case 1:
                return 300;
            default:
                return super.getColumnWidth(columnIndex);
        }
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        // Each row element must be an AutoTraceItem. Column indexes other than 0 and 1 yield null.
        AutoTraceItem item = (AutoTraceItem) element;
        switch (columnIndex) {
            case 0:
                return item.getName();
            case 1:
                return item.getInfo();
            default:
                return null;
        }
    }
}
