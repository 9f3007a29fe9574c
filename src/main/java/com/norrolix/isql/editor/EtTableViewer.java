/*
 * Table for the Et dialog. Each row element is an SQLRow, and a column's cell is its
 * getValue(columnIndex). There is no row header, and columns use the base widths.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.persistence.model.SQLRow;

import org.eclipse.swt.widgets.Composite;

/**
 * sql et命令执行结果选择复制弹出对话框的表格视图
 */
class EtTableViewer extends CommonTableViewer {
    public EtTableViewer(Composite parent) {
        super(parent);
    }

    public boolean isRowHeaderVisible() {
        return false;
    }

    @Override
    protected Object getColumnText(Object element, int columnIndex) {
        SQLRow row = (SQLRow) element;
        return row.getValue(columnIndex);
    }

    @Override
    protected int getColumnWidth(int columnIndex) {
        return super.getColumnWidth(columnIndex);
    }
}
