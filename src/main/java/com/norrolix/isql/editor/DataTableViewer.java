/*
 * Base table viewer for query result data. Subclasses supply the column definitions, null handling
 * and row editing. setElements lets the base class fill the table and then adds type tooltips to
 * the column headers. setMultCells pastes a block of text into the selected cells. Before adding
 * extra rows through addNewRows it asks the user, unless asking was turned off with setNeedAsk. It
 * writes each cell through modifyWithoutMsg and then refreshes every row it touched.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLRow;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TableColumn;

/**
 * 数据表格：查询结果的数据层。列标题的提示显示列的类型，粘贴时把一块文本写到选中的单元格，行不够时追加新行。
 */
public abstract class DataTableViewer extends CommonTableViewer {

	private boolean needAsk = true; // 追加新行前是否询问

	public DataTableViewer(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * 获取列的定义
	 */
	protected abstract SQLColumn[] getColumns();

	/**
	 * 空值的显示文本
	 */
	protected abstract String getNullDisplay();

	/**
	 * 文本是否表示空值
	 */
	protected abstract boolean isNullText(String s);

	/**
	 * 是否在列标题上提示列的类型
	 */
	protected abstract boolean showColumnTypeHint();

	/**
	 * Writes one cell. setMultCells calls it once per pasted cell, passing null for any text that
	 * isNullText accepts.
	 */
	protected abstract void modifyWithoutMsg(Object element, int columnIndex, Object newValue);

	public abstract void addNewRows(Object[] newRows);

	/**
	 * 行头显示行号(行的标识)
	 */
	@Override
	protected Object getRowHeaderText(Object element, int rowIndex) {
		return getColumnText(element, -1);
	}

	@Override
	public void setElements(String[] columnNames, Object[] elements) {
		super.setElements(columnNames, elements);
		SQLColumn[] columns = getColumns();
		// No tooltips are set when the subclass turns hints off or has no column definitions.
		if (!showColumnTypeHint() || columns == null) {
			return;
		}
		// Stops at the shorter of the two: the column definitions or the table's columns.
		for (int i = 0; i < columns.length && i < getColumnCount(); i++) {
			Item item = getColumn(i);
			if (item instanceof TableColumn) {
				SQLColumn column = columns[i];
				// Example: type NUMBER with size 10 and scale 2 gives "NUMBER(10,2)". With scale 0
				// it gives "NUMBER(10)".
				String hint = column.getTypeName() + "(" + column.getSize() //$NON-NLS-1$
						+ (column.getScale() > 0 ? "," + column.getScale() : "") + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				((TableColumn) item).setToolTipText(hint);
			}
		}
	}

	public void setNeedAsk(boolean needAsk) {
		this.needAsk = needAsk;
	}

	/**
	 * 把多行文本写到选中的单元格：第i行文本写到第i个选中行，从该行第一个选中的列开始；
	 * 文本行多于选中行时(询问后)追加新行
	 * 
	 * @param cellTexts
	 *            每行各单元格的文本
	 * @param selectedCellRows
	 *            每个选中行的选中单元格(x为列，y为行)
	 */
	public void setMultCells(List<String[]> cellTexts, List<Point[]> selectedCellRows) {
		// Nothing is pasted without a selection. This check also keeps the selectedCellRows.size()
		// - 1 index below from becoming -1.
		if (selectedCellRows.isEmpty()) {
			return;
		}
		List<Object> targetRows = new ArrayList<Object>();
		for (Point[] cells : selectedCellRows) {
			// Each selected row is located from the y of its first cell. That cell's x is also the
			// column where pasting starts in that row.
			targetRows.add(getElement(cells[0].y));
		}
		// Example: 5 text rows pasted onto 3 selected rows give extra = 2. With fewer text rows
		// than selected rows, extra is not positive and no rows are appended.
		int extra = cellTexts.size() - selectedCellRows.size();
		// When needAsk is false, rows are appended without asking. If the user declines, only as
		// many text rows as there are selected rows get pasted.
		if (extra > 0 && (!needAsk || SimpleMessageDialog.openQuestionConfirm(getTable().getShell(),
				Messages.getMessage("isql.editor.data_table_viewer.append_rows")) == IDialogConstants.YES_ID)) { //$NON-NLS-1$
			Object[] newRows = new Object[extra];
			for (int i = 0; i < extra; i++) {
				// Each new row has one value slot per table column.
				newRows[i] = new SQLRow(getColumnCount());
				targetRows.add(newRows[i]);
			}
			addNewRows(newRows);
		}
		for (int i = 0; i < cellTexts.size() && i < targetRows.size(); i++) {
			// Appended rows, whose index is past the selection, start at the column of the last
			// selected row's first cell.
			Point[] cells = selectedCellRows.get(Math.min(i, selectedCellRows.size() - 1));
			String[] texts = cellTexts.get(i);
			for (int j = 0; j < texts.length; j++) {
				int column = cells[0].x + j;
				// Text that would fall past the last table column is dropped.
				if (column >= getColumnCount()) {
					break;
				}
				Object element = targetRows.get(i);
				// Cells that canModify rejects keep their old value.
				if (canModify(element, column)) {
					modifyWithoutMsg(element, column, isNullText(texts[j]) ? null : texts[j]);
				}
			}
		}
		// 行是逐行加入表格的，表格的输入是空数组：只刷新粘贴到的行
		for (Object row : targetRows) {
			refresh(row);
		}
	}
}
