/*
 * Wraps a JFace table viewer, or a tree viewer when getTableType returns 4, and fills it from
 * column titles and row objects, while overridable hooks supply cell text, images, widths,
 * alignment and editability. In table mode without FULL_SELECTION it keeps its own cell selection:
 * selectedCells maps row items to bit sets of data columns, and mouse, key and paint listeners
 * change and draw it. The widget's row selection is mirrored from it, so getSelection yields the
 * rows that hold selected cells. A leading row-header column shifts every widget column index one
 * past its data column index.
 */
package com.norrolix.common.gui.table;

import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.gui.tree.TreeNodeContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;

/**
 * 通用表格视图。
 * <p>
 * 包装一个JFace表格视图（getTableType()为4时是树视图），控件直接建在父面板上。
 * setElements设置列（标题、宽度getColumnWidth、对齐getColumnStyle）和行，单元格文本取自getColumnText。
 * 样式中没有SWT.FULL_SELECTION时按单元格选择（getSelectedCells返回x为列、y为行的点），
 * 否则按行选择。isRowHeaderVisible()为真时第一列是行头（默认显示行号），不计入列数。
 * canModify为真的单元格双击或F2可直接编辑，编辑提交时调用modify；样式含SWT.READ_ONLY时不可编辑。
 */
public abstract class CommonTableViewer implements ISelectionProvider {
	/** 树表格类型 */
	protected static final int TREE_TABLE_TYPE = 4;
	/** 默认列宽 */
	private static final int DEFAULT_COLUMN_WIDTH = 100;

	// 内部的JFace视图：表格时是TableViewer，树时是TreeViewer
	protected ColumnViewer proxy;
	// 最近一次setElements设置的行
	protected Object[] elements;

	// 表格或树控件
	private Composite control;
	// 是否树
	private boolean treeMode;
	// 是否按单元格选择
	private boolean cellSelection;
	// 是否只读
	private boolean readOnly;
	// 是否有行头
	private boolean rowHeader = false;
	// 已显示的最长行头文本的长度
	private int rowHeaderTextLength = 0;
	// 数据列
	private List<Item> columns = new ArrayList<Item>();
	// 选中的单元格：行项到选中数据列
	private Map<TableItem, BitSet> selectedCells = new HashMap<TableItem, BitSet>();
	// 焦点单元格
	private TableItem focusItem;
	/**
	 * Data column index of the focus cell; -1 means the row header was clicked.
	 */
	private int focusColumn = 0;
	// 范围选择的起点
	private TableItem anchorItem;
	/**
	 * Like focusColumn, -1 means the range started on the row header, which later selects whole
	 * rows.
	 */
	private int anchorColumn = 0;
	// 是否正在用鼠标拖动选择
	private boolean dragging = false;
	// 选中单元格背景色和行头背景色
	private Color cellSelectionColor;
	// 监听器
	private ListenerList<ISelectionChangedListener> selectionChangedListeners = new ListenerList<ISelectionChangedListener>();
	/**
	 * Content listeners hear only add, remove and modify; setElements and setInput never notify
	 * them.
	 */
	private ListenerList<IContentChangedListener> contentChangedListeners = new ListenerList<IContentChangedListener>();

	/**
	 * 构造函数，多选、单元格选择、带滚动条和边框
	 * @param parent 父面板
	 */
	public CommonTableViewer(Composite parent) {
		// FULL_SELECTION is absent here, so a table built with this constructor uses cell
		// selection.
		this(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	}

	/**
	 * 构造函数
	 * @param parent 父面板
	 * @param style 样式：SWT.MULTI、SINGLE、FULL_SELECTION（按行选择）、READ_ONLY（不可编辑）、BORDER、滚动条
	 */
	public CommonTableViewer(Composite parent, int style) {
		readOnly = (style & SWT.READ_ONLY) != 0;
		// READ_ONLY is kept only as the readOnly flag, which canEdit checks, and is not passed on
		// to the widget.
		int widgetStyle = style & ~SWT.READ_ONLY;
		// getTableType runs before any subclass constructor body or field initializer, so an
		// override has to return a value that needs no subclass state.
		treeMode = getTableType() == TREE_TABLE_TYPE;
		if (treeMode) {
			TreeViewer treeViewer = new TreeViewer(parent, widgetStyle);
			treeViewer.getTree().setHeaderVisible(true);
			treeViewer.getTree().setLinesVisible(true);
			proxy = treeViewer;
		} else {
			// Cell selection exists only in table mode; a tree always selects whole rows through
			// the tree widget.
			cellSelection = (style & SWT.FULL_SELECTION) == 0;
			if (cellSelection) {
				// 单元格可跨行选择；整行可点击
				widgetStyle = (widgetStyle & ~SWT.SINGLE) | SWT.MULTI | SWT.FULL_SELECTION;
			}
			TableViewer tableViewer = new TableViewer(parent, widgetStyle) {
				// In cell mode the viewer reads its selection from selectedCells instead of the
				// widget, so getSelection returns the row objects that hold at least one selected
				// cell, in row order.
				protected List getSelectionFromWidget() {
					if (cellSelection) {
						return getSelectedRowElements();
					}
					return super.getSelectionFromWidget();
				}
			};
			tableViewer.getTable().setHeaderVisible(true);
			tableViewer.getTable().setLinesVisible(true);
			tableViewer.setUseHashlookup(true);
			proxy = tableViewer;
			hookTable(tableViewer.getTable());
			// Only a double click, a programmatic request (F2 calls editElement) or Tab traversal
			// opens an editor; a single click is left for selecting cells.
			TableViewerEditor.create(tableViewer, new ColumnViewerEditorActivationStrategy(tableViewer) {
				protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
					return event.eventType == ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION
							|| event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC
							|| event.eventType == ColumnViewerEditorActivationEvent.TRAVERSAL;
				}
			}, ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
					| ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK);
		}
		// control is set only after the viewer exists; until then getSelectedRowElements sees
		// null.
		control = (Composite) proxy.getControl();
		proxy.setContentProvider(new ContentProvider());
		// Selection events from proxy are passed on to this object's own listeners; in cell mode
		// cellSelectionChanged also fires them directly.
		proxy.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				fireSelectionChanged();
			}
		});
	}

	/**
	 * 表格类型，4为树表格，子类可重载
	 * @return 表格类型
	 */
	public int getTableType() {
		return 1;
	}

	/**
	 * 是否显示行头，子类可重载
	 * @return 是否显示行头
	 */
	public boolean isRowHeaderVisible() {
		return true;
	}

	/**
	 * 获取单元格文本
	 * @param element 行对象
	 * @param columnIndex 数据列号
	 * @return 文本，null显示为空
	 */
	protected abstract Object getColumnText(Object element, int columnIndex);

	/**
	 * 获取单元格图片，子类可重载
	 * @param element 行对象
	 * @param columnIndex 数据列号
	 * @return 图片，可为null
	 */
	protected Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * 获取行头文本，默认为从1开始的行号，子类可重载
	 * @param element 行对象
	 * @param rowIndex 行号
	 * @return 行头文本
	 */
	protected Object getRowHeaderText(Object element, int rowIndex) {
		// Example: the row at index 0 shows 1.
		return rowIndex + 1;
	}

	/**
	 * 获取列宽，0表示隐藏该列，子类可重载
	 * @param columnIndex 数据列号
	 * @return 列宽
	 */
	protected int getColumnWidth(int columnIndex) {
		// A width of 0 also makes the column not resizable, so the user cannot drag it open.
		return DEFAULT_COLUMN_WIDTH;
	}

	/**
	 * 获取列对齐方式，子类可重载
	 * @param columnIndex 数据列号
	 * @return SWT.LEFT、SWT.CENTER或SWT.RIGHT
	 */
	protected int getColumnStyle(int columnIndex) {
		return SWT.LEFT;
	}

	/**
	 * 单元格是否可编辑，子类可重载
	 * @param element 行对象
	 * @param columnIndex 数据列号
	 * @return 是否可编辑，默认不可编辑
	 */
	protected boolean canModify(Object element, int columnIndex) {
		return false;
	}

	/**
	 * 提交单元格编辑：行对象是SQLRow时保存值，然后刷新该行并通知内容改变
	 * @param element 行对象
	 * @param columnIndex 数据列号
	 * @param newValue 新值（编辑时为文本）
	 */
	protected void modify(Object element, int columnIndex, Object newValue) {
		// Any other kind of row object is not changed here; it is only refreshed.
		if (element instanceof SQLRow) {
			((SQLRow) element).setValue(columnIndex, newValue);
		}
		refresh(element);
		notifyContentChanged();
	}

	/**
	 * 设置列和行
	 * @param columnNames 列标题
	 * @param elements 行，可为null
	 */
	public void setElements(String[] columnNames, Object[] elements) {
		// Redrawing is off while columns are rebuilt, and the finally block turns it back on even
		// when a hook throws.
		control.setRedraw(false);
		try {
			for (Item column : columns) {
				column.dispose();
			}
			columns.clear();
			// When a row header existed it is always widget column 0, left behind after the data
			// columns were disposed.
			if (rowHeader) {
				((Table) control).getColumn(0).dispose();
			}
			// A row header exists only in table mode.
			rowHeader = !treeMode && isRowHeaderVisible();
			if (rowHeader) {
				TableViewerColumn headerColumn = new TableViewerColumn((TableViewer) proxy, SWT.RIGHT);
				// The header starts 40 pixels wide; widenRowHeader widens it when longer text
				// appears.
				headerColumn.getColumn().setWidth(40);
				headerColumn.getColumn().setResizable(true);
				// Reset so the widening check starts over for the new columns.
				rowHeaderTextLength = 0;
				headerColumn.setLabelProvider(new ColumnLabelProvider() {
					public void update(ViewerCell cell) {
						TableItem item = (TableItem) cell.getItem();
						// The row number comes from the item's current position in the table, not
						// from the elements array.
						Object text = getRowHeaderText(cell.getElement(), item.getParent().indexOf(item));
						String headerText = text == null ? "" : String.valueOf(text); //$NON-NLS-1$
						cell.setText(headerText);
						// The width is measured only when the text is longer than any shown
						// before. Example: row 10 shows "10", length 2 beats 1 and is measured,
						// while "11" to "99" are skipped.
						if (headerText.length() > rowHeaderTextLength) {
							rowHeaderTextLength = headerText.length();
							widenRowHeader(headerText);
						}
					}
				});
			}
			// Loop index i is the data column index; the widget index is i + 1 when there is a row
			// header.
			for (int i = 0; i < columnNames.length; i++) {
				ViewerColumn viewerColumn;
				Item column;
				int width = getColumnWidth(i);
				if (treeMode) {
					TreeViewerColumn treeColumn = new TreeViewerColumn((TreeViewer) proxy, getColumnStyle(i));
					treeColumn.getColumn().setWidth(width);
					treeColumn.getColumn().setResizable(width > 0);
					viewerColumn = treeColumn;
					column = treeColumn.getColumn();
				} else {
					TableViewerColumn tableColumn = new TableViewerColumn((TableViewer) proxy, getColumnStyle(i));
					tableColumn.getColumn().setWidth(width);
					tableColumn.getColumn().setResizable(width > 0);
					// Only table columns get editing support, so cells of a tree cannot be edited.
					tableColumn.setEditingSupport(new CellEditingSupport(i));
					viewerColumn = tableColumn;
					column = tableColumn.getColumn();
				}
				column.setText(columnNames[i] == null ? "" : columnNames[i]); //$NON-NLS-1$
				viewerColumn.setLabelProvider(new CellLabelProvider(i));
				columns.add(column);
			}
			// This overload replaces only the rows and also clears the cell selection.
			setElements(elements);
		} finally {
			control.setRedraw(true);
		}
	}

	/**
	 * 只替换行，保留列及其当前标题
	 * @param elements 行，可为null
	 */
	public void setElements(Object[] elements) {
		this.elements = elements;
		// The field keeps null, but the viewer always gets an array, empty when elements is null.
		setInput(elements == null ? new Object[0] : elements);
	}

	/**
	 * 设置输入：Object[]为各行；树表格时可为ITreeNode，显示其子节点
	 * @param input 输入
	 */
	public void setInput(Object input) {
		// Selection state points at table items and focus positions of the old rows, so it is
		// reset before new input is shown.
		clearCellSelection();
		proxy.setInput(input);
	}

	/**
	 * 展开树表格的所有节点
	 */
	public void expandAll() {
		if (treeMode) {
			((AbstractTreeViewer) proxy).expandAll();
		}
	}

	/**
	 * 在末尾增加一行
	 * @param element 行对象
	 */
	public void add(Object element) {
		// Content listeners are told once per call.
		addElements(new Object[] { element });
		notifyContentChanged();
	}

	/**
	 * 在末尾按顺序增加多行
	 * @param elements 行对象
	 */
	public void add(Object[] elements) {
		if (elements == null || elements.length == 0) {
			return;
		}
		addElements(elements);
		notifyContentChanged();
	}

	private void addElements(Object[] elements) {
		// In tree mode rows are added under the input root, so they become top-level nodes.
		if (treeMode) {
			((AbstractTreeViewer) proxy).add(proxy.getInput(), elements);
		} else {
			((AbstractTableViewer) proxy).add(elements);
		}
	}

	/**
	 * 删除行
	 * @param elements 行对象
	 */
	public void remove(Object[] elements) {
		remove(elements, true);
	}

	/**
	 * 删除行
	 * @param elements 行对象
	 * @param shouldSelect 是否选中删除的第一行原位置上的行
	 */
	public void remove(Object[] elements, boolean shouldSelect) {
		if (elements == null || elements.length == 0) {
			return;
		}
		// first is the smallest current index among the removed rows, found before removal changes
		// the indexes. Example: removing the rows at 5 and 2 gives 2.
		int first = -1;
		if (!treeMode) {
			for (Object element : elements) {
				int index = indexOf(element);
				if (index >= 0 && (first < 0 || index < first)) {
					first = index;
				}
			}
			((AbstractTableViewer) proxy).remove(elements);
			if (rowHeader) {
				Table table = (Table) control;
				// Rows from first onward moved up, so their header numbers are rewritten directly
				// in widget column 0; when no removed row was found, every row is renumbered from
				// 0.
				for (int i = Math.max(first, 0); i < table.getItemCount(); i++) {
					TableItem item = table.getItem(i);
					Object text = getRowHeaderText(item.getData(), i);
					item.setText(0, text == null ? "" : String.valueOf(text)); //$NON-NLS-1$
				}
			}
			if (shouldSelect && first >= 0 && getElementCount() > 0) {
				// Example: 5 rows, rows 3 and 4 removed, so first is 3 and 3 rows remain; min(3,
				// 2) selects the new last row, index 2.
				setSelection(Math.min(first, getElementCount() - 1));
			} else {
				// Listeners still hear about it, since the removed rows may have been selected.
				fireSelectionChanged();
			}
		} else {
			((AbstractTreeViewer) proxy).remove(elements);
		}
		notifyContentChanged();
	}

	/**
	 * 通知内容改变监听器
	 */
	protected void notifyContentChanged() {
		for (IContentChangedListener listener : contentChangedListeners) {
			listener.contentChanged();
		}
	}

	public void addContentChangedListener(IContentChangedListener listener) {
		contentChangedListeners.add(listener);
	}

	public void removeContentChangedListener(IContentChangedListener listener) {
		contentChangedListeners.remove(listener);
	}

	/**
	 * 获取表格控件（树表格时为树控件）
	 * @return 控件
	 */
	public Composite getTable() {
		return control;
	}

	/**
	 * 获取内部的JFace视图
	 * @return 表格时为TableViewer，树表格时为TreeViewer
	 */
	public ColumnViewer getProxy() {
		return proxy;
	}

	/**
	 * 获取数据列数（不含行头）
	 * @return 列数
	 */
	public int getColumnCount() {
		return columns.size();
	}

	/**
	 * 获取数据列
	 * @param index 数据列号
	 * @return 列，超出范围时为null
	 */
	public Item getColumn(int index) {
		return index >= 0 && index < columns.size() ? columns.get(index) : null;
	}

	/**
	 * 获取控件中当前的行数
	 * @return 行数
	 */
	public int getElementCount() {
		return treeMode ? ((Tree) control).getItemCount() : ((Table) control).getItemCount();
	}

	/**
	 * 获取控件中当前的行对象
	 * @param index 行号
	 * @return 行对象，超出范围时为null
	 */
	public Object getElement(int index) {
		if (index < 0 || index >= getElementCount()) {
			return null;
		}
		return getItem(index).getData();
	}

	/**
	 * 获取行项，其getData()为行对象
	 * @param index 行号
	 * @return 行项
	 */
	public Item getItem(int index) {
		return treeMode ? ((Tree) control).getItem(index) : ((Table) control).getItem(index);
	}

	/**
	 * 获取所有行项
	 * @return 行项
	 */
	public Item[] getItems() {
		return treeMode ? ((Tree) control).getItems() : ((Table) control).getItems();
	}

	/**
	 * 获取单元格显示的文本
	 * @param row 行号
	 * @param column 数据列号
	 * @return 文本
	 */
	public String getItemText(int row, int column) {
		// Example with a row header: data column 0 is read from widget column 1.
		int index = column + (rowHeader ? 1 : 0);
		return treeMode ? ((Tree) control).getItem(row).getText(index) : ((Table) control).getItem(row).getText(index);
	}

	/**
	 * 获取焦点单元格
	 * @return 焦点单元格，没有时为null
	 */
	public TableCell getFocusCell() {
		if (treeMode || focusItem == null || focusItem.isDisposed()) {
			return null;
		}
		// The column may be -1 when the focus is on the row header.
		return new TableCell(((Table) control).indexOf(focusItem), focusColumn);
	}

	/**
	 * 获取选中的单元格，按行再按列排序
	 * @return 单元格，x为数据列号，y为行号；没有时为空数组
	 */
	public Point[] getSelectedCells() {
		if (treeMode) {
			return new Point[0];
		}
		Table table = (Table) control;
		List<Point> cells = new ArrayList<Point>();
		if (cellSelection) {
			// HashMap order is arbitrary, so the result is sorted afterwards.
			for (Map.Entry<TableItem, BitSet> entry : selectedCells.entrySet()) {
				if (entry.getKey().isDisposed()) {
					continue;
				}
				int row = table.indexOf(entry.getKey());
				BitSet bits = entry.getValue();
				// Bits at or past the current column count are ignored.
				for (int col = bits.nextSetBit(0); col >= 0 && col < columns.size(); col = bits.nextSetBit(col + 1)) {
					cells.add(new Point(col, row));
				}
			}
		} else {
			// In row mode every data column of each selected row counts as a selected cell.
			for (int row : table.getSelectionIndices()) {
				for (int col = 0; col < columns.size(); col++) {
					cells.add(new Point(col, row));
				}
			}
		}
		Point[] result = cells.toArray(new Point[cells.size()]);
		// Sorted by row, then by column. Example: (1,3), (0,3) and (2,1) become (2,1), (0,3),
		// (1,3).
		Arrays.sort(result, (a, b) -> a.y != b.y ? Integer.compare(a.y, b.y) : Integer.compare(a.x, b.x));
		return result;
	}

	/**
	 * 获取含有选中单元格的行号，从小到大
	 * @return 行号
	 */
	public int[] getSelectionIndices() {
		if (treeMode) {
			Tree tree = (Tree) control;
			List<Integer> rows = new ArrayList<Integer>();
			for (org.eclipse.swt.widgets.TreeItem item : tree.getSelection()) {
				// Only top-level items are counted, since the tree's indexOf only numbers
				// top-level items.
				if (item.getParentItem() == null) {
					rows.add(tree.indexOf(item));
				}
			}
			return rows.stream().mapToInt(Integer::intValue).sorted().toArray();
		}
		if (!cellSelection) {
			int[] indices = ((Table) control).getSelectionIndices();
			Arrays.sort(indices);
			return indices;
		}
		return selectedRowIndices();
	}

	/**
	 * 选中一行（按单元格选择时选中该行的所有单元格）
	 * @param index 行号，超出范围时清除选择
	 */
	public void setSelection(int index) {
		if (index < 0 || index >= getElementCount()) {
			// This goes through the ISelection overload, which in cell mode also clears
			// selectedCells.
			setSelection(StructuredSelection.EMPTY);
			return;
		}
		if (cellSelection) {
			TableItem item = ((Table) control).getItem(index);
			selectedCells.clear();
			// The row replaces any earlier selection, and the anchor keeps the current focus
			// column so a later Shift extension starts from there.
			selectRow(item);
			focusItem = item;
			anchorItem = item;
			anchorColumn = focusColumn;
			cellSelectionChanged();
		} else {
			// Row mode selects by row object, so the viewer maps it to its item.
			proxy.setSelection(new StructuredSelection(getElement(index)));
			if (!treeMode) {
				focusItem = ((Table) control).getItem(index);
			}
		}
	}

	/**
	 * 选中所有单元格
	 */
	public void selectAll() {
		if (cellSelection) {
			for (TableItem item : ((Table) control).getItems()) {
				// Rows already in the map are overwritten with full bit sets.
				selectRow(item);
			}
			cellSelectionChanged();
		} else if (treeMode) {
			((Tree) control).selectAll();
			fireSelectionChanged();
		} else {
			((Table) control).selectAll();
			fireSelectionChanged();
		}
	}

	/**
	 * 滚动使行可见
	 * @param element 行对象
	 */
	public void reveal(Object element) {
		if (element != null) {
			proxy.reveal(element);
		}
	}

	public void refresh() {
		proxy.refresh();
	}

	public void refresh(Object element) {
		proxy.refresh(element);
	}

	public void addDoubleClickListener(IDoubleClickListener listener) {
		proxy.addDoubleClickListener(listener);
	}

	public void removeDoubleClickListener(IDoubleClickListener listener) {
		proxy.removeDoubleClickListener(listener);
	}

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}

	/**
	 * 获取选择：选中单元格所在行的行对象
	 */
	public ISelection getSelection() {
		return proxy.getSelection();
	}

	/**
	 * 按行对象选择（按单元格选择时选中这些行的所有单元格）
	 */
	public void setSelection(ISelection selection) {
		if (!cellSelection) {
			proxy.setSelection(selection);
			return;
		}
		selectedCells.clear();
		if (selection instanceof IStructuredSelection) {
			Table table = (Table) control;
			for (Object element : ((IStructuredSelection) selection).toList()) {
				// indexOf compares by identity, so an equal but different object selects nothing.
				int index = indexOf(element);
				if (index >= 0) {
					selectRow(table.getItem(index));
				}
			}
		}
		cellSelectionChanged();
	}

	private void fireSelectionChanged() {
		// The event names this wrapper as its source, and its selection comes from proxy, which in
		// cell mode is built from selectedCells.
		SelectionChangedEvent event = new SelectionChangedEvent(this, getSelection());
		for (ISelectionChangedListener listener : selectionChangedListeners) {
			listener.selectionChanged(event);
		}
	}

	private int indexOf(Object element) {
		Item[] items = getItems();
		for (int i = 0; i < items.length; i++) {
			// Linear scan that matches by reference, not by equals.
			if (items[i].getData() == element) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 按单元格选择时，含有选中单元格的行的行对象
	 */
	private List<Object> getSelectedRowElements() {
		List<Object> list = new ArrayList<Object>();
		// control is still null while the TableViewer constructor runs, before the outer
		// constructor assigns it.
		if (control == null) {
			return list;
		}
		Table table = (Table) control;
		for (int index : selectedRowIndices()) {
			list.add(table.getItem(index).getData());
		}
		return list;
	}

	private int[] selectedRowIndices() {
		Table table = (Table) control;
		List<Integer> rows = new ArrayList<Integer>();
		for (Map.Entry<TableItem, BitSet> entry : selectedCells.entrySet()) {
			// A row whose bit set is empty, for example after Ctrl-clicking its last cell off,
			// does not count as selected.
			if (!entry.getKey().isDisposed() && !entry.getValue().isEmpty()) {
				rows.add(table.indexOf(entry.getKey()));
			}
		}
		return rows.stream().mapToInt(Integer::intValue).sorted().toArray();
	}

	private void selectRow(TableItem item) {
		BitSet bits = new BitSet();
		// Sets bits 0 to columns.size() - 1; with no columns the set stays empty and the row
		// counts as unselected.
		bits.set(0, columns.size());
		selectedCells.put(item, bits);
	}

	private void clearCellSelection() {
		selectedCells.clear();
		focusItem = null;
		anchorItem = null;
		focusColumn = 0;
		anchorColumn = 0;
	}

	/**
	 * 单元格选择改变后：同步控件的行选择，重画并通知监听器
	 */
	private void cellSelectionChanged() {
		Table table = (Table) control;
		// Items of removed rows are dropped so the map does not keep them.
		selectedCells.keySet().removeIf(item -> item.isDisposed());
		table.deselectAll();
		// Widget row selection is rebuilt from the cells so the table and the viewer agree on the
		// selected rows; redraw repaints the cell backgrounds drawn in eraseItem.
		table.select(selectedRowIndices());
		table.redraw();
		fireSelectionChanged();
	}

	/**
	 * 选中从起点到焦点的矩形
	 */
	private void selectRange(TableItem toItem, int toColumn) {
		Table table = (Table) control;
		// With no usable anchor the range is just the target cell.
		if (anchorItem == null || anchorItem.isDisposed()) {
			anchorItem = toItem;
			anchorColumn = toColumn;
		}
		int fromRow = table.indexOf(anchorItem);
		int toRow = table.indexOf(toItem);
		selectedCells.clear();
		// Example: anchor column 3 and target column 1 give columns 1 to 3; a -1 header column is
		// lifted to 0 here and handled just below.
		int firstCol = Math.max(Math.min(anchorColumn, toColumn), 0);
		int lastCol = Math.max(anchorColumn, toColumn);
		if (anchorColumn < 0 || toColumn < 0) {
			// 从行头开始或到行头为止时选中整行
			firstCol = 0;
			lastCol = columns.size() - 1;
		}
		// Example: anchor row 4 and target row 2 give rows 2, 3 and 4, each with the same column
		// span.
		for (int row = Math.min(fromRow, toRow); row <= Math.max(fromRow, toRow); row++) {
			BitSet bits = new BitSet();
			bits.set(firstCol, lastCol + 1);
			selectedCells.put(table.getItem(row), bits);
		}
	}

	private boolean isCellSelected(TableItem item, int column) {
		BitSet bits = selectedCells.get(item);
		return bits != null && bits.get(column);
	}

	/**
	 * 表格控件的鼠标、键盘和绘制处理
	 */
	private void hookTable(final Table table) {
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MouseDown:
					mouseDown(table, event);
					break;
				case SWT.MouseMove:
					// Dragging needs button 1 held after a left press that hit a cell.
					if (dragging && (event.stateMask & SWT.BUTTON1) != 0) {
						mouseDrag(table, event);
					}
					break;
				case SWT.MouseUp:
					dragging = false;
					break;
				case SWT.KeyDown:
					keyDown(table, event);
					break;
				case SWT.Selection:
					// In row mode the focus row follows the widget's selection events, for
					// getFocusCell.
					if (!cellSelection && event.item instanceof TableItem) {
						focusItem = (TableItem) event.item;
					}
					break;
				case SWT.EraseItem:
					eraseItem(table, event);
					break;
				case SWT.PaintItem:
					paintItem(table, event);
					break;
				case SWT.FocusIn:
				case SWT.FocusOut:
					// 焦点单元格的框只在表格有焦点时画
					if (cellSelection) {
						table.redraw();
					}
					break;
				case SWT.Dispose:
					if (cellSelectionColor != null) {
						// This class created the blended colour, so it disposes it together with
						// the table.
						cellSelectionColor.dispose();
					}
					break;
				default:
					break;
				}
			}
		};
		table.addListener(SWT.MouseDown, listener);
		table.addListener(SWT.MouseMove, listener);
		table.addListener(SWT.MouseUp, listener);
		table.addListener(SWT.KeyDown, listener);
		table.addListener(SWT.Selection, listener);
		table.addListener(SWT.EraseItem, listener);
		table.addListener(SWT.PaintItem, listener);
		table.addListener(SWT.FocusIn, listener);
		table.addListener(SWT.FocusOut, listener);
		table.addListener(SWT.Dispose, listener);
	}

	/**
	 * 点中的数据列号，行头为-1，没有点中列时为-2
	 */
	private int columnAt(TableItem item, Point point) {
		// This count includes the row-header column.
		int count = ((Table) control).getColumnCount();
		for (int i = 0; i < count; i++) {
			Rectangle bounds = item.getBounds(i);
			if (point.x >= bounds.x && point.x < bounds.x + bounds.width) {
				// Example with a row header: widget column 0 gives -1 and widget column 2 gives
				// data column 1.
				return i - (rowHeader ? 1 : 0);
			}
		}
		return -2;
	}

	private void mouseDown(Table table, Event event) {
		Point point = new Point(event.x, event.y);
		TableItem item = table.getItem(point);
		if (item == null) {
			return;
		}
		int column = columnAt(item, point);
		// A click to the right of the last column (-2) changes nothing.
		if (column < -1) {
			return;
		}
		focusItem = item;
		focusColumn = column;
		// Row mode only records the focus cell and leaves selection to the widget.
		if (!cellSelection) {
			return;
		}
		if (event.button == 1) {
			if ((event.stateMask & SWT.SHIFT) != 0) {
				// Shift extends a rectangle from the existing anchor.
				selectRange(item, column);
			} else if ((event.stateMask & SWT.MOD1) != 0) {
				// MOD1 (Ctrl, or Command on macOS) toggles one cell; a click on the row header
				// adds the whole row instead of toggling.
				BitSet bits = selectedCells.computeIfAbsent(item, key -> new BitSet());
				if (column < 0) {
					bits.set(0, columns.size());
				} else {
					bits.flip(column);
				}
				anchorItem = item;
				anchorColumn = column;
			} else {
				// A plain click clears the selection and selects one cell, or the whole row when
				// the header was clicked.
				selectedCells.clear();
				anchorItem = item;
				anchorColumn = column;
				selectRange(item, column);
			}
			// Every left-click variant starts a drag, which MouseUp ends.
			dragging = true;
		} else if (column >= 0 && !isCellSelected(item, column)) {
			// 右键点中未选中的单元格时只选中它
			selectedCells.clear();
			anchorItem = item;
			anchorColumn = column;
			selectRange(item, column);
		} else {
			return;
		}
		cellSelectionChanged();
	}

	private void mouseDrag(Table table, Event event) {
		Point point = new Point(event.x, event.y);
		TableItem item = table.getItem(point);
		if (item == null) {
			return;
		}
		int column = columnAt(item, point);
		// Nothing is rebuilt while the pointer stays in the same cell.
		if (column < -1 || (item == focusItem && column == focusColumn)) {
			return;
		}
		focusItem = item;
		focusColumn = column;
		// The anchor from mouse-down stays, so the selection is the rectangle from it to the
		// current cell.
		selectRange(item, column);
		cellSelectionChanged();
	}

	private void keyDown(Table table, Event event) {
		if (!cellSelection) {
			return;
		}
		int count = table.getItemCount();
		if (count == 0 || columns.isEmpty()) {
			return;
		}
		if (event.keyCode == SWT.F2) {
			if (focusItem != null && !focusItem.isDisposed() && focusColumn >= 0) {
				// editElement takes a widget column, so the header offset is added; the activation
				// strategy accepts this as a programmatic event.
				proxy.editElement(focusItem.getData(), focusColumn + (rowHeader ? 1 : 0));
			}
			return;
		}
		// With no focus cell, navigation starts from row 0.
		int row = focusItem == null || focusItem.isDisposed() ? 0 : table.indexOf(focusItem);
		// Focus on the row header (-1) counts as data column 0.
		int column = Math.max(focusColumn, 0);
		// One page is the number of visible rows minus one, at least 1. Example: client height 200
		// and item height 20 give 10 - 1 = 9.
		int page = Math.max(table.getClientArea().height / Math.max(table.getItemHeight(), 1) - 1, 1);
		switch (event.keyCode) {
		case SWT.ARROW_UP:
			row--;
			break;
		case SWT.ARROW_DOWN:
			row++;
			break;
		case SWT.ARROW_LEFT:
			column--;
			break;
		case SWT.ARROW_RIGHT:
			column++;
			break;
		case SWT.PAGE_UP:
			row -= page;
			break;
		case SWT.PAGE_DOWN:
			row += page;
			break;
		case SWT.HOME:
			// Home alone moves to the first column of the row; with MOD1 it also moves to the
			// first row.
			if ((event.stateMask & SWT.MOD1) != 0) {
				row = 0;
			}
			column = 0;
			break;
		case SWT.END:
			if ((event.stateMask & SWT.MOD1) != 0) {
				row = count - 1;
			}
			column = columns.size() - 1;
			break;
		default:
			// Other keys are left to the table.
			return;
		}
		// Stops the table from also moving its own row selection.
		event.doit = false;
		// Example: Page Down from row 95 of 100 with a page of 9 gives 104, clamped to 99.
		row = Math.max(0, Math.min(row, count - 1));
		column = Math.max(0, Math.min(column, columns.size() - 1));
		TableItem item = table.getItem(row);
		focusItem = item;
		focusColumn = column;
		// Without Shift the anchor moves too, so the range shrinks to the single new cell.
		if ((event.stateMask & SWT.SHIFT) == 0) {
			anchorItem = item;
			anchorColumn = column;
		}
		selectRange(item, column);
		table.showItem(item);
		table.showColumn(table.getColumn(column + (rowHeader ? 1 : 0)));
		cellSelectionChanged();
	}

	private void eraseItem(Table table, Event event) {
		int column = event.index - (rowHeader ? 1 : 0);
		GC gc = event.gc;
		if (column < 0) {
			// The header column gets the plain widget background, except for selected rows in row
			// mode, which keep the native highlight.
			if (cellSelection || (event.detail & SWT.SELECTED) == 0) {
				gc.setBackground(table.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				gc.fillRectangle(event.x, event.y, event.width, event.height);
				// Clearing these flags keeps the native background, selection and hover painting
				// from covering the fill.
				event.detail &= ~(SWT.BACKGROUND | SWT.SELECTED | SWT.HOT);
			}
			return;
		}
		if (!cellSelection) {
			return;
		}
		// 控件的行选择背景不显示，每个单元格按是否选中自己画背景
		TableItem item = (TableItem) event.item;
		// In cell mode the widget rows are selected too, so the native highlight is cleared here
		// even for unselected cells of those rows.
		event.detail &= ~(SWT.SELECTED | SWT.HOT | SWT.BACKGROUND);
		// Unselected cells keep their own per-cell background.
		gc.setBackground(isCellSelected(item, column) ? getCellSelectionColor(table) : item.getBackground(event.index));
		gc.fillRectangle(event.x, event.y, event.width, event.height);
	}

	private void paintItem(Table table, Event event) {
		// The focus frame is drawn only in cell mode, around the focus data cell, while the table
		// has keyboard focus; the FocusIn and FocusOut redraws make it appear and disappear.
		if (cellSelection && event.item == focusItem && event.index == focusColumn + (rowHeader ? 1 : 0)
				&& focusColumn >= 0 && table.isFocusControl()) {
			Rectangle bounds = ((TableItem) event.item).getBounds(event.index);
			event.gc.drawFocus(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	/**
	 * 选中单元格的背景色：系统选中色与列表背景色的混合，使原文字颜色仍清晰
	 */
	private Color getCellSelectionColor(Table table) {
		if (cellSelectionColor == null) {
			RGB selection = table.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
			RGB background = table.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
			// Each channel mixes 2 parts selection with 3 parts background. Example: red 0 and 255
			// give (0 + 765) / 5 = 153.
			cellSelectionColor = new Color(table.getDisplay(), (selection.red * 2 + background.red * 3) / 5,
					(selection.green * 2 + background.green * 3) / 5, (selection.blue * 2 + background.blue * 3) / 5);
		}
		return cellSelectionColor;
	}

	/**
	 * 行头宽度不够显示文本时加宽
	 * @param text 行头文本
	 */
	private void widenRowHeader(String text) {
		Table table = (Table) control;
		GC gc = new GC(table);
		try {
			gc.setFont(table.getFont());
			// 16 pixels of padding are added to the text width; the column is only ever widened,
			// never narrowed.
			int width = gc.textExtent(text).x + 16;
			TableColumn headerColumn = table.getColumn(0);
			if (headerColumn.getWidth() < width) {
				headerColumn.setWidth(width);
			}
		} finally {
			gc.dispose();
		}
	}

	/**
	 * 内容提供者：Object[]为各行，ITreeNode的子节点为其下级
	 */
	private static class ContentProvider extends TreeNodeContentProvider {
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Object[]) {
				return (Object[]) inputElement;
			}
			// Any other input is read as a tree node, and its children become the top-level rows.
			return getChildren(inputElement);
		}
	}

	/**
	 * 数据列的标签提供者
	 */
	private class CellLabelProvider extends ColumnLabelProvider {
		private int columnIndex;

		CellLabelProvider(int columnIndex) {
			this.columnIndex = columnIndex;
		}

		public String getText(Object element) {
			Object text = getColumnText(element, columnIndex);
			return text == null ? "" : String.valueOf(text); //$NON-NLS-1$
		}

		public Image getImage(Object element) {
			return getColumnImage(element, columnIndex);
		}
	}

	/**
	 * 数据列的单元格编辑：文本编辑器，提交时文本有变化才调用modify
	 */
	private class CellEditingSupport extends EditingSupport {
		private int columnIndex;
		private TextCellEditor cellEditor;

		CellEditingSupport(int columnIndex) {
			super(proxy);
			this.columnIndex = columnIndex;
		}

		protected boolean canEdit(Object element) {
			return !readOnly && canModify(element, columnIndex);
		}

		protected CellEditor getCellEditor(Object element) {
			// One editor per column, made lazily on the table and remade if its control was
			// disposed.
			if (cellEditor == null || cellEditor.getControl() == null || cellEditor.getControl().isDisposed()) {
				cellEditor = new TextCellEditor(control);
			}
			cellEditor.getControl().setFont(control.getFont());
			return cellEditor;
		}

		protected Object getValue(Object element) {
			Object text = getColumnText(element, columnIndex);
			return text == null ? "" : String.valueOf(text); //$NON-NLS-1$
		}

		protected void setValue(Object element, Object value) {
			// Values are compared as strings, so an edit that leaves the text unchanged never
			// calls modify.
			if (!String.valueOf(getValue(element)).equals(String.valueOf(value))) {
				modify(element, columnIndex, value);
			}
		}
	}
}
