/*
 * Shows one SQL query result in a table whose rows come lazily from an SQLResultSet in page-sized
 * chunks, fetched by a LoadWorker run through ThreadPoolBusyExecutor. Shared stop, finish, abort
 * and loading flags coordinate the worker, StopWorker and the toolbar actions. In edit mode, cell
 * edits, added rows and deleted rows go into insertRows, updateRows and deleteRows, with pre-edit
 * snapshots kept in oldRows by row id. saveUpdate writes them in one transaction and cancelUpdate
 * restores the snapshots. setSqlEditor and createStatusComposite must run before rows are shown,
 * because rendering reads the editor's session and status text goes to labels made there.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.event.Notifiable;
import com.norrolix.common.excel.ExcelHandlerFactory;
import com.norrolix.common.excel.ExcelWriter;
import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.table.IContentChangedListener;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.executor.ExecuteResult;
import com.norrolix.isql.executor.IMessageProcessor;
import com.norrolix.isql.model.FileBlob;
import com.norrolix.isql.model.FileClob;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.Environment;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.action.CopyAction;
import com.norrolix.tool.action.ExportAction;
import com.norrolix.tool.action.PasteAction;
import com.norrolix.tool.action.SelectAllAction;
import com.norrolix.tool.action.StopAction;
import com.norrolix.tool.action.TableExportAction;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.dialog.TableViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;
import com.norrolix.tool.preference.ToolPreference;
import com.norrolix.tool.resource.image.Images;

import java.io.File;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * 结果表格视图，根据运行结果显示单条记录或多条记录
 */
public class ResultTableViewer extends DataTableViewer {
	/**
	 * Static logger shared by every instance; the load worker and the export-all action send
	 * failures here before reporting them in the editor's message area or a dialog.
	 */
	protected static Log log = LogFactory.getLog(ResultTableViewer.class);
	// SQL编辑器
	protected SqlEditor sqlEditor;
	// 结果表格标识
	private int id;
	// 从开始填充到填充完成所用时间
	protected long elapsedTime;
	// 数据库JDBC的查询结果集
	protected SQLResultSet resultSet;
	// 加载结果集的工作任务
	private LoadWorker loadWorker;
	// 等待加载任务结束的停止任务
	private StopWorker stopWorker;
	// 双击监听器
	private IDoubleClickListener doubleClickListener;
	// 复制功能
	private CopyAction copyAction = new TableCopyAction();
	// 复制功能(带表头)
	private CopyAction copyWithHeadAction = new TableCopyWithHeadAction();
	// 复制功能(表头)
	private CopyAction copyHeadAction = new TableCopyHeadAction(this);
	// 粘贴功能
	private PasteAction pasteAction = new TablePasteAction();
	// 全选功能
	private SelectAllAction selectAllAction = new TableSelectAllAction();
	// 导出功能
	private ExportAction exportAction = new TableExportAction(this, true) {
		// Called by the export action for each cell: a null value gets the session's null-display
		// text, and any non-null cell returns null, so only real SQL NULLs receive the marker.
		protected String getColumnNullSymbol(int rowNum, int colNum) {
			SQLRow sqlRow = (SQLRow) ResultTableViewer.this.getElement(rowNum);
			if (sqlRow.getValue(colNum) == null) {
				return ToolPreference.getNullDisplay(ResultTableViewer.this.session);
			}
			return null;
		}
	};
	// 导出全部信息功能
	private ExportAction exportAllAction = new TableExportAllAction();
	// 查看内容功能
	private ViewContentAction viewCellAction;
	// 查看内容存储操作接口
	private ContentOperator viewContentOperator;
	// 是否需要翻页
	private boolean paged = IsqlPreference.isPagedResultSet();
	// 结果集每页显示的最大记录数
	private int pageSize = IsqlPreference.getPageSize();
	// 是否限制查询结果集时
	private boolean limitResultSet = IsqlPreference.isLimitResultSet();
	// 最大行数
	private int maxRows = IsqlPreference.getMaxRows();
	// 是否检查可用内存
	private boolean limitMemory = IsqlPreference.isLimitMemory();
	// 最小剩余可用内存（字节）
	private long minFreeMemory = IsqlPreference.getMinFreeMemory() * 1024L * 1024;
	// 是否停止加载
	private boolean stop = false;
	// 是否加载完成
	private boolean finish = false;
	// 是否终止加载
	private boolean abort = false;
	// 是否加载所有记录
	private boolean loadAll = false;
	// 是否正在加载
	private boolean loading = false;
	// 总行数
	private int totalCount = 0;
	// 行号
	private int rowIdIndex = 0;
	// 要插入的行数列表
	private List<SQLRow> insertRows = new ArrayList<SQLRow>();
	// 要删除的行数列表
	private List<SQLRow> deleteRows = new ArrayList<SQLRow>();
	// 要更新的行数列表
	private Set<SQLRow> updateRows = new HashSet<SQLRow>();
	// 更新前行数据
	private Map<Long, SQLRow> oldRows = new HashMap<Long, SQLRow>();
	// 点的比较器
	private Comparator<Point> pointComparator = null;
	// 操作系统
	private int os = SystemUtil.getOS();
	// 是否运行时异常
	private boolean runtimeException = false;
	// 单元格
	private Map<String, List<String[]>> cb2TableCells = new HashMap<String, List<String[]>>();
	// 是否正在更新
	private boolean updating = false;
	// 会话
	private Session session;
	// 第一行动作
	protected FirstRowAction firstRowAction = new FirstRowAction();
	// 上一行动作
	protected PreviousRowAction previousRowAction = new PreviousRowAction();
	// 下一行动作
	protected NextRowAction nextRowAction = new NextRowAction();
	// 最后一行动作
	protected LastRowAction lastRowAction = new LastRowAction();
	// 下一页动作
	protected NextPageAction nextPageAction = new NextPageAction();
	// 最后一页动作
	protected LastPageAction lastPageAction = new LastPageAction();
	// 停止加载结果集动作
	protected StopLoadResultAction stopAction = new StopLoadResultAction();
	// 切换单行行动作表格显示
	protected ToggleRowAction toggleRowAction = new ToggleRowAction();
	// 刷新动作
	protected RefreshAction refreshAction = new RefreshAction();
	// 更新动作
	protected UpdateAction updateAction = new UpdateAction();
	// 添加行动作
	protected AddRowAction addRowAction = new AddRowAction();
	// 删除行动作
	protected DeleteRowAction deleteRowAction = new DeleteRowAction();
	// 保存修改动作
	protected OkAction okAction = new OkAction();
	// 取消所有修改记录动作
	protected CancelAction cancelAction = new CancelAction();
	// 内容改变监听
	private IContentChangedListener contentChangedListener;
	// 状态面板
	public Composite statusComposite;
	// 统计信息标签
	private Label messageLabel;
	// 注释信息标签
	private Label commentLabel;
	// 定时刷新统计信息的任务
	private Runnable statisticMessageWorker;
	// 结果页签
	protected ResultTabItem resultTabItem;
	// 工具条管理器
	protected ToolBarManager toolBarManager;

	/**
	 * 结果表格视图构造函数
	 * @param parent 父视图面板
	 * @param sqlResultSet SQL查询结果集
	 * @param id 表格id
	 * @param elapsedTime 所用时间
	 * @param resultTabItem 结果显示块
	 */
	public ResultTableViewer(Composite parent, SQLResultSet sqlResultSet, int id, long elapsedTime, ResultTabItem resultTabItem) {
		// id and resultTabItem are assigned before init runs, because init installs listeners that
		// read resultTabItem and ends by installing the first result set through setResultSet.
		super(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// 结果表格标记
		this.id = id;
		// 设置结果页签
		this.resultTabItem = resultTabItem;
		// 进行初始化
		init(sqlResultSet, elapsedTime);
	}

	/**
	 * 获取是否是假脱机模式
	 * @return 是否启用spool
	 */
	public boolean isSpool() {
		// Reads the preference on every call rather than caching it, so switching spool on or off
		// affects the next add call and the next load.
		return IsqlPreference.isSpool();
	}

	/**
	 * 获取是否运行时异常
	 * @return 是否运行时异常
	 */
	public boolean isRuntimeException() {
		// Set to true only in LoadWorker's generic Throwable branch and not reset by any method
		// here, so after one failed load, load keeps the next-page and last-page actions disabled
		// for this viewer.
		return runtimeException;
	}

	/**
	 * 初始化方法
	 * @param sqlResultSet SQL查询结果集
	 * @param elapsedTime 所用时间
	 */
	private void init(SQLResultSet sqlResultSet, long elapsedTime) {
		// 存储内容选择操作对象
		viewContentOperator = new ContentOperator();
		// 存储内容选择功能
		viewCellAction = new ViewContentAction(Messages.getMessage("isql.editor.result_table_viewer.view"),
				Messages.getMessage("isql.editor.result_table_viewer.view_data"), viewContentOperator) {
			// The view dialog built here takes its null-display text from the editor's session, so
			// a NULL cell opened in the dialog matches what the table shows.
			protected AbstractViewContentDialog createViewContentDialog() {
				return new TableViewContentDialog(getShell(), dialogTitle, operator, editable) {
					protected String getNullStr() {
						return ToolPreference.getNullDisplay(sqlEditor.getSession());
					}
				};
			}
		};
		// 内容改变监听
		contentChangedListener = new IContentChangedListener() {
			// Enables save and cancel as soon as the table reports a change; load detaches this
			// listener while rows are fetched and attaches it again afterwards, so fetched rows
			// alone never enable them.
			public void contentChanged() {
				okAction.setEnabled(true);
				cancelAction.setEnabled(true);
			}
		};
		// 加载结果集的工作任务
		loadWorker = new LoadWorker();
		// Clipboard, view and export actions start disabled; the selection listener and the
		// context-menu listener enable them once there is a selection or a non-empty result.
		copyAction.setEnabled(false);
		copyWithHeadAction.setEnabled(false);
		pasteAction.setEnabled(false);
		viewCellAction.setEnabled(false);
		exportAction.setEnabled(false);
		exportAllAction.setEnabled(false);
		// 双击监听器
		doubleClickListener = new IDoubleClickListener() {
			// A column index of -1 is the row-id column, which getColumnText renders from
			// sqlRow.getRowId(), so double-clicks there are ignored and only real data cells can
			// open the content dialog.
			public void doubleClick(DoubleClickEvent event) {
				TableCell focusCell = getFocusCell();
				if (focusCell != null && focusCell.getColumn() >= 0) {
					SQLRow sqlRow = (SQLRow) getItem(focusCell.getRow()).getData();
					// 可直接编辑的单元格不弹出查看对话框
					if (canModify(sqlRow, focusCell.getColumn())) {
						// Cells that canModify accepts are edited in place, so no dialog opens;
						// LOB, LONGVARCHAR, LONGVARBINARY and row-id cells, and every cell while
						// the result set is not updatable, fall through to the dialog.
						return;
					}
					viewContentOperator.setSqlColumn(resultSet.getColumns()[focusCell.getColumn()]);
					viewContentOperator.setData(sqlRow.getValue(focusCell.getColumn()));
					viewContentOperator.setFocusCell(focusCell);
					viewCellAction.setFont(getTable().getFont());
					viewCellAction.setMaxLobSize(IsqlPreference.getMaxLobSize());
					// The dialog allows editing only when the result set is updatable and the
					// column is not a row id or row number, the same column rule canModify applies
					// to in-place edits.
					viewCellAction.setEditable(isUpdatable()
							&& !SQLUtil.isRowIdOrRowNum(resultSet.getColumns()[focusCell.getColumn()]));
					viewCellAction.run();
				}
			}
		};
		// 获取预存字体
		getTable().setFont(IsqlPreference.getResultTableFont());
		// 表格销毁时关闭结果集
		getTable().addDisposeListener(new DisposeListener() {
			// Closing the result set releases its statement and cursor when the widget goes away;
			// any failure is swallowed because the viewer can do nothing more with it.
			public void widgetDisposed(DisposeEvent e) {
				try {
					resultSet.close();
				} catch (Throwable t) {
					//  ignore
				}
			}
		});
		// 选择变化监听器
		addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// 设置动作状态
				resetActionStatus();
				// Runs after resetActionStatus so the copy and toggle actions follow the new
				// selection; an empty selection disables copy, copy-with-head and single-record
				// mode together.
				boolean noSelect = event.getSelection().isEmpty();
				copyAction.setEnabled(!noSelect);
				copyWithHeadAction.setEnabled(!noSelect);
				toggleRowAction.setEnabled(!noSelect);
				Point[] selCells = getSelectedCells();
				if (selCells != null && selCells.length > 0) {
					// The comment label shows the comment for the column (x) of the first selected
					// cell, taken from the result tab item; it is cleared when no cells are
					// selected.
					showCommentMessage(resultTabItem.getCommentMessage(selCells[0].x));
				} else {
					showCommentMessage("");
				}
			}
		});
		// Installing the result set last lets it register the double-click listener built above
		// and reset all row counters and pending-edit collections.
		setResultSet(sqlResultSet, elapsedTime);
	}

	/**
	 * 创建表格底部状态面板
	 * @param parent 状态面板
	 */
	public void createStatusComposite(Composite parent) {
		// Builds a three-column grid with the statistics label, the comment label and the toolbar;
		// messageLabel and commentLabel exist only after this call, so status and comment updates
		// require it first.
		statusComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 5;
		gridLayout.marginHeight = 0;
		statusComposite.setLayout(gridLayout);
		statusComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// 统计信息
		messageLabel = new Label(statusComposite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		// The width hint depends only on SystemUtil.getOS(): 300 pixels when it returns 4 or 5,
		// otherwise 200.
		if (SystemUtil.getOS() == 4 || SystemUtil.getOS() == 5) {
			gridData.widthHint = 300;
		} else {
			gridData.widthHint = 200;
		}
		messageLabel.setLayoutData(gridData);
		// 注释信息
		commentLabel = new Label(statusComposite, SWT.NONE);
		// The comment label is the only column that grabs extra horizontal space, with a 200-pixel
		// minimum, so the toolbar stays right-aligned at its natural width.
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.minimumWidth = 200;
		commentLabel.setLayoutData(gridData);
		// 工具条
		toolBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		ToolBar toolBar = toolBarManager.createControl(statusComposite);
		gridData = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
		toolBar.setLayoutData(gridData);
		// Subclasses that return false from showUpdateAction get a toolbar with navigation,
		// paging, filter, toggle and refresh but no editing buttons.
		if (showUpdateAction()) {
			toolBarManager.add(updateAction);
			toolBarManager.add(addRowAction);
			toolBarManager.add(deleteRowAction);
			toolBarManager.add(okAction);
			toolBarManager.add(cancelAction);
			toolBarManager.add(new Separator());
		}
		toolBarManager.add(firstRowAction);
		toolBarManager.add(previousRowAction);
		toolBarManager.add(nextRowAction);
		toolBarManager.add(lastRowAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(nextPageAction);
		toolBarManager.add(lastPageAction);
		toolBarManager.add(stopAction);
		toolBarManager.add(new Separator());
		toolBarManager.add(resultTabItem.filterAction);
		toolBarManager.add(toggleRowAction);
		toolBarManager.add(refreshAction);
		// update(true) forces the toolbar items to be created now, after every action has been
		// added.
		toolBarManager.update(true);
	}

	/**
	 * 是否显示更新相关动作，子类可重载
	 * @return 是否支持Update类型操作
	 */
	protected boolean showUpdateAction() {
		return true;
	}

	/**
	 * 获取选择行索引
	 * @return 选择行索引
	 */
	public int getSelectionIndex() {
		// With a multi-row selection the first entry of getSelectionIndices() is used, and -1
		// means nothing is selected; the navigation actions and resetActionStatus rely on that -1.
		int[] indices = getSelectionIndices();
		int selectionIndex = -1;
		if (indices.length > 0) {
			selectionIndex = indices[0];
		}
		return selectionIndex;
	}

	/**
	 * 设置工作栏动作可用/禁用
	 */
	public void resetActionStatus() {
		// Example with 5 rows: selecting row 0 disables first/previous and enables next/last;
		// selecting row 4 does the reverse; with no selection only next/last are enabled, and only
		// when there are at least 2 rows.
		int selectionIndex = getSelectionIndex();
		int count = getElementCount();
		if (selectionIndex != -1) {
			firstRowAction.setEnabled(selectionIndex > 0);
			previousRowAction.setEnabled(selectionIndex > 0);
			nextRowAction.setEnabled(selectionIndex < count - 1);
			lastRowAction.setEnabled(selectionIndex < count - 1);
		} else if (count > 0) {
			firstRowAction.setEnabled(false);
			previousRowAction.setEnabled(false);
			nextRowAction.setEnabled(count > 1);
			lastRowAction.setEnabled(count > 1);
		} else {
			firstRowAction.setEnabled(false);
			previousRowAction.setEnabled(false);
			nextRowAction.setEnabled(false);
			lastRowAction.setEnabled(false);
		}
		// Deleting needs both an updatable result set and a selected row, matching the checks in
		// UpdateAction and toggleRow.
		deleteRowAction.setEnabled(isUpdatable() && selectionIndex != -1);
	}

	/**
	 * 显示统计信息（行数与耗时）
	 */
	private void showStatisticMessage() {
		// Shows totalCount, which counts fetched rows plus added rows minus deleted rows, not the
		// number of widget items, together with the accumulated fetch time.
		messageLabel.setText(Messages.getMessage("isql.editor.result_tab_item.row_count_and_cost",
				new Object[] { getRowCount(), getTimeUsedText(getElapsedTime()) }));
	}

	/**
	 * 获取程序使用时间
	 * @param nanoseconds 纳秒
	 * @return 程序使用时间
	 */
	private String getTimeUsedText(long nanoseconds) {
		// Example: 1,234,567,890 ns gives 1 s and round(234.567890) = 235 ms, shown as "1.235".
		// 5,000,000 ns gives "0.005". Rounded as a whole, so 1,999,600,000 ns gives "2.000".
		long seconds = Math.round(nanoseconds / 1e6) / 1000;
		// Milliseconds are zero-padded to three digits: 42,000,000 ns gives 42 ms and "0.042", and
		// 7 ms gives "0.007".
		long milliseconds = Math.round(nanoseconds / 1e6) % 1000;
		String result = seconds + ".";
		if (milliseconds < 10) {
			result += "00";
		} else if (milliseconds < 100) {
			result += "0";
		}
		result += milliseconds;
		// 秒
		return Messages.getMessage("isql.editor.result_tab_item.seconds", new Object[] { result });
	}

	/**
	 * 更新统计消息
	 */
	private void updateStatisticMessage() {
		// statisticMessageWorker is created once and reused; each tick refreshes the label and
		// schedules the next tick one second later only while isLoading() is true, and stops once
		// the table is disposed.
		Display display = getTable().getShell().getDisplay();
		if (statisticMessageWorker == null) {
			statisticMessageWorker = new Runnable() {
				public void run() {
					if (!getTable().isDisposed()) {
						showStatisticMessage();
						if (isLoading()) {
							display.timerExec(1000, this);
						}
					}
				}
			};
		}
		// The first refresh fires one second after the call; every load call starts another chain
		// with the same runnable.
		display.timerExec(1000, statisticMessageWorker);
	}

	/**
	 * 显示注释消息
	 * @param comment 注释内容
	 */
	public void showCommentMessage(String comment) {
		// Needs createStatusComposite to have run, since commentLabel is created there.
		commentLabel.setText(comment);
	}

	/**
	 * 设置菜单管理器
	 * @param menuManager 菜单管理器
	 */
	public void setMenuManager(MenuManager menuManager) {
		// The listener fills in the view and export actions just before the menu opens, so they
		// always act on the current focus cell and the current result set rather than on state
		// from an earlier selection.
		menuManager.addMenuListener(new IMenuListener() {
			// 菜单事件
			public void menuAboutToShow(IMenuManager manager) {
				TableCell focusCell = getFocusCell();
				// Enabled only for a data cell (column >= 0); the view dialog's column, value,
				// focus cell, font, LOB size limit and editability are set the same way as in the
				// double-click handler.
				viewCellAction.setEnabled(focusCell != null && focusCell.getColumn() >= 0);
				if (viewCellAction.isEnabled()) {
					SQLRow sqlRow = (SQLRow) getItem(focusCell.getRow()).getData();
					viewContentOperator.setSqlColumn(resultSet.getColumns()[focusCell.getColumn()]);
					viewContentOperator.setData(sqlRow.getValue(focusCell.getColumn()));
					viewContentOperator.setFocusCell(focusCell);
					viewCellAction.setFont(getTable().getFont());
					viewCellAction.setMaxLobSize(IsqlPreference.getMaxLobSize());
					viewCellAction.setEditable(isUpdatable()
							&& !SQLUtil.isRowIdOrRowNum(resultSet.getColumns()[focusCell.getColumn()]));
				}
				// Export needs at least one row in totalCount. The table name is quoted and joined
				// as "schema"."table" when both names are non-empty, as "table" when only the
				// table name is set, and null otherwise.
				exportAction.setEnabled(totalCount > 0);
				if (exportAction.isEnabled()) {
					String fullName = null;
					String schName = resultSet.getExportSchemaName();
					String tabName = resultSet.getExportTableName();
					if (StringUtil.isNotEmpty(schName) && StringUtil.isNotEmpty(tabName)) {
						fullName = "\"" + SQLUtil.processDoubleQuoteOfName(schName) + "\"" + "." + "\""
								+ SQLUtil.processDoubleQuoteOfName(tabName) + "\"";
					} else if (StringUtil.isNotEmpty(tabName)) {
						fullName = "\"" + SQLUtil.processDoubleQuoteOfName(tabName) + "\"";
					}
					exportAction.setTableName(fullName);
					exportAction.setSqlColumn(resultSet.getColumns());
				}
				exportAllAction.setEnabled(totalCount > 0);
				if (exportAllAction.isEnabled()) {
					String fullName = null;
					String schName = resultSet.getExportSchemaName();
					String tabName = resultSet.getExportTableName();
					if (StringUtil.isNotEmpty(schName) && StringUtil.isNotEmpty(tabName)) {
						fullName = "\"" + SQLUtil.processDoubleQuoteOfName(schName) + "\"" + "." + "\""
								+ SQLUtil.processDoubleQuoteOfName(tabName) + "\"";
					} else if (StringUtil.isNotEmpty(tabName)) {
						fullName = "\"" + SQLUtil.processDoubleQuoteOfName(tabName) + "\"";
					}
					exportAllAction.setTableName(fullName);
					exportAllAction.setSqlColumn(resultSet.getColumns());
				}
			}
		});
		// 菜单的动作（显示前由上面的监听设置数据与可用状态）
		for (IAction action : new IAction[] { viewCellAction, null, copyAction, copyWithHeadAction, copyHeadAction,
				pasteAction, selectAllAction, null, exportAction, exportAllAction }) {
			if (action == null) {
				menuManager.add(new Separator());
			} else {
				menuManager.add(action);
			}
		}
	}

	/**
	 * 设置SQL编辑器
	 * @param sqlEditor SQL编辑器
	 */
	public void setSqlEditor(SqlEditor sqlEditor) {
		// The session is cached here and used by modify, isNullText and the export actions, while
		// getColumnText and getNullDisplay read it from sqlEditor directly; both must be available
		// before rows are rendered.
		this.sqlEditor = sqlEditor;
		this.setSession(sqlEditor.getSession());
	}

	/**
	 * 设置会话
	 * @param session 会话
	 */
	private void setSession(Session session) {
		this.session = session;
	}

	/**
	 * 获取结果表识标
	 * @return 结果表识标
	 */
	public int getId() {
		return id;
	}

	/**
	 * 获取从开始填充到填充完成所用时间
	 * @return 从开始填充到填充完成所用时间
	 */
	public long getElapsedTime() {
		return elapsedTime;
	}

	/**
	 * 获取JDBC查询结果集
	 * @return JDBC查询结果集
	 */
	public SQLResultSet getResultSet() {
		return resultSet;
	}

	/**
	 * 设置查询结果集
	 * @param sqlResultSet JDBC查询结果集
	 * @param elapsedTime 从开始填充到填充完成所用时间
	 */
	public void setResultSet(SQLResultSet sqlResultSet, long elapsedTime) {
		// Installing a result set discards every pending edit and restarts row numbering at zero,
		// so unsaved changes to the previous result are lost and not written.
		this.elapsedTime = elapsedTime;
		this.resultSet = sqlResultSet;
		// 记录数量
		this.totalCount = 0;
		// 行号计数器
		this.rowIdIndex = 0;
		insertRows.clear();
		// 要删除的行数列表
		deleteRows.clear();
		// 要更新的行数列表
		updateRows.clear();
		oldRows.clear();
		if (sqlResultSet != null) {
			// Blob and Clob contents are not fetched for display; cells keep the locator objects,
			// which getColumnText shows as placeholders. Export-all re-executes the query with
			// retrieval switched on.
			resultSet.setRetrieveBlobValue(false);
			resultSet.setRetrieveClobValue(false);
			// Only the column headers are installed here, with no rows; rows arrive later through
			// LoadWorker and add.
			setElements(sqlResultSet.getColumnNames(), new Object[0]);
		} else {
			setElements(new Object[0]);
		}
		// Removing before adding keeps exactly one double-click listener when setResultSet is
		// called again, for example from executeSql.
		removeDoubleClickListener(doubleClickListener);
		addDoubleClickListener(doubleClickListener);
	}

	/**
	 * 获取列类型
	 * @param columnIndex 列标识
	 * @return 列类型
	 */
	protected int getColumnStyle(int columnIndex) {
		// Every column is left-aligned, whatever its SQL type.
		return SWT.LEFT;
	}

	/**
	 * 根据单元获取行内容
	 * @param element 单元对象
	 * @param columnIndex 列标识
	 * @return 行内容
	 */
	protected Object getColumnText(Object element, int columnIndex) {
		// Column -1 returns the row id. Null becomes the null-display text, Clob and Blob become
		// fixed placeholders, Struct and Array are converted to text or returned as the raw object
		// if conversion fails, and byte[] becomes a hex string.
		SQLRow sqlRow = (SQLRow) element;
		// 行ID标识
		if (columnIndex == -1) {
			return sqlRow.getRowId();
		}
		Object content = sqlRow.getValue(columnIndex);
		if (content == null) {
			return ToolPreference.getNullDisplay(sqlEditor.getSession());
		} else if (content instanceof Clob) {
			content = SQLUtil.COLUMN_VALUE_CLOB;
		} else if (content instanceof Blob) {
			content = SQLUtil.COLUMN_VALUE_BLOB;
		} else if (content instanceof Struct || content instanceof Array) {
			try {
				return SQLUtil.convertStructToString(content);
			} catch (SQLException e) {
				return content;
			}
			// 转换Raw
		} else if (content instanceof byte[]) {
			return StringUtil.bytesToHexString((byte[]) content, true);
		}
		// 非Windows系统，将换行符和制表符替换为空格
		if (os != 1) {
			return content.toString().replaceAll("[\r\n\t]", " ");
		}
		return content;
	}

	/**
	 * 获取列是否可以修改
	 * @param element 修改值
	 * @param columnIndex 列标识
	 * @return 是否可以更新
	 */
	public boolean canModify(Object element, int columnIndex) {
		// Only an updatable result set allows in-place edits, and BLOB, LONGVARBINARY, CLOB,
		// LONGVARCHAR and row-id or row-number columns are excluded; the element argument is not
		// used, so every row shares the same answer for a column.
		SQLColumn sqlColumn = resultSet.getColumns()[columnIndex];
		// 列类型
		int columnType = sqlColumn.getType();
		if (resultSet.isUpdatable() && columnType != Types.BLOB && columnType != Types.LONGVARBINARY
				&& columnType != Types.CLOB && columnType != Types.LONGVARCHAR && !SQLUtil.isRowIdOrRowNum(sqlColumn)) {
			return true;
		}
		return false;
	}

	/**
	 * 增加单元对象
	 * @param elements 单元对象
	 */
	public void add(Object[] elements) {
		// 如果是假脱机模式
		if (isSpool()) {
			// 列名称
			String[] columnNames = new String[getColumnCount()];
			// Column headers are rebuilt from the widget text on every call, with missing columns
			// as empty strings; this block runs before the empty check, so the spool writer is
			// also called for null or empty arrays.
			for (int i = 0; i < getColumnCount(); i++) {
				if (getColumn(i) != null) {
					columnNames[i] = StringUtil.trimToEmpty(getColumn(i).getText());
				} else {
					columnNames[i] = "";
				}
			}
			sqlEditor.getSpoolProcessor().writeResult(columnNames, elements);
		}
		if (elements == null || elements.length == 0) {
			return;
		}
		// Redraw and visibility are switched off around the bulk add so large chunks do not
		// repaint item by item.
		getTable().setRedraw(false);
		getTable().setVisible(false);
		((AbstractTableViewer) proxy).add(elements);
		getTable().setVisible(true);
		getTable().setRedraw(true);
		// Forwarded only when edits are pending, because the override of notifyContentChanged
		// checks isModified.
		notifyContentChanged();
	}

	/**
	 * 移除单元对象
	 * @param elements 单元对象
	 * @param shouldSelect 是否有选择
	 */
	public void remove(Object[] elements, boolean shouldSelect) {
		// Null or empty input returns before any redraw toggling or change notification.
		if (elements == null || elements.length == 0) {
			return;
		}
		getTable().setRedraw(false);
		((AbstractTableViewer) proxy).remove(elements);
		getTable().setRedraw(true);
		notifyContentChanged();
	}

	/**
	 * 获取选择单元对象
	 * @return 选择单元对象
	 */
	public Object[] getSelectionElements() {
		// Assumes the proxy viewer always returns a StructuredSelection; elements come back in the
		// order the selection reports them.
		StructuredSelection selection = (StructuredSelection) proxy.getSelection();
		return selection.toArray();
	}

	/**
	 * 修改
	 * @param element 元素
	 * @param columnIndex 列标识
	 * @param newValue 新的值
	 */
	public void modify(Object element, int columnIndex, Object newValue) {
		// String.valueOf turns a null newValue into "null" only for the comparison; if the text
		// equals the session's null-display string, the stored value becomes SQL NULL.
		SQLRow sqlRow = (SQLRow) element;
		String newText = String.valueOf(newValue);
		if (StringUtil.equals(newText, ToolPreference.getNullDisplay(session))) {
			newValue = null;
		}
		// The first edit of a fetched row clones it into oldRows before anything changes, so save
		// and cancel can use the original values; rows already inserted or updated skip this, so
		// the snapshot keeps the values from before the first edit.
		if (!insertRows.contains(sqlRow) && !updateRows.contains(sqlRow)) {
			// 保存修改前的原始行
			SQLRow oldRow = (SQLRow) sqlRow.clone();
			oldRows.put(sqlRow.getRowId(), oldRow);
			updateRows.add(sqlRow);
		}
		// For BINARY and VARBINARY columns, typed text is treated as hex and converted with
		// StringUtil.hexStringToBytes, the reverse of the hex display in getColumnText.
		if ((resultSet.getColumns()[columnIndex].getType() == Types.BINARY || resultSet.getColumns()[columnIndex]
				.getType() == Types.VARBINARY) && newValue instanceof String) {
			sqlRow.setValue(columnIndex, StringUtil.hexStringToBytes(newValue.toString()));
		} else {
			sqlRow.setValue(columnIndex, newValue);
		}
		refresh(sqlRow);
		notifyContentChanged();
	}

	/**
	 * 是否还有下一页
	 * @return 是否还有下一页
	 */
	public boolean hasNext() {
		// More pages exist only while paging is on and the worker has neither finished nor
		// aborted.
		if (isFinish() || !paged) {
			return false;
		}
		return true;
	}

	/**
	 * 加载所有记录
	 * @param async 是否异步
	 */
	private void loadAll(boolean async) {
		// All flags are reset before submission; loadAll = true makes LoadWorker keep reading past
		// page boundaries until the rows run out, maxRows is reached, memory runs low or a stop is
		// requested.
		finish = false;
		stop = false;
		abort = false;
		loadAll = true;
		loading = true;
		ThreadPoolBusyExecutor.submit(getTable().getShell(), loadWorker, async);
	}

	/**
	 * 加载下一页记录
	 * @param async 是否异步
	 */
	private void loadNext(boolean async) {
		// Same as loadAll except loadAll = false, so with paging on LoadWorker breaks after one
		// full page.
		finish = false;
		stop = false;
		abort = false;
		loadAll = false;
		loading = true;
		ThreadPoolBusyExecutor.submit(getTable().getShell(), loadWorker, async);
	}

	/**
	 * 停止加载记录
	 */
	public void stopLoadData() {
		// Does nothing when a stop is already pending or loading has finished. Setting stop makes
		// the worker's loop exit before the next row; StopWorker, created once and reused, then
		// runs asynchronously until the load worker reports done.
		if (stop || finish) {
			return;
		}
		stop = true;
		if (stopWorker == null) {
			stopWorker = new StopWorker();
		}
		ThreadPoolBusyExecutor.submit(getTable().getShell(), stopWorker, true);
	}

	/**
	 * 获取是否正处于加载记录状态
	 * @return 是否正处于加载记录状态
	 */
	public boolean isLoading() {
		return loading;
	}

	/**
	 * 是否终止加载
	 * @return 是否终止加载
	 */
	public boolean isAbort() {
		return abort;
	}

	/**
	 * 获取是否加载完毕
	 * @return 是否加载完毕
	 */
	public boolean isFinish() {
		// Aborted loads count as finished, so a memory abort or load error disables further paging
		// through hasNext and load.
		if (finish || abort) {
			return true;
		}
		return false;
	}

	/**
	 * 获取总行数
	 * @return 总行数
	 */
	public int getRowCount() {
		return totalCount;
	}

	/**
	 * 获取复制动作
	 * @return 复制动作
	 */
	public CopyAction getCopyAction() {
		return copyAction;
	}

	/**
	 * 获取复制选中表格内容（带表头）动作
	 * @return 复制选中表格内容（带表头）动作
	 */
	public CopyAction getCopyWithHeadAction() {
		return copyWithHeadAction;
	}

	/**
	 * 获取复制表头动作
	 * @return 复制表头动作
	 */
	public CopyAction getCopyHeadAction() {
		return copyHeadAction;
	}

	/**
	 * 获取粘贴动作
	 * @return 粘贴动作
	 */
	public PasteAction getPasteAction() {
		return pasteAction;
	}

	/**
	 * 获取选择所有动作
	 * @return 选择所有动作
	 */
	public SelectAllAction getSelectAllAction() {
		return selectAllAction;
	}

	/**
	 * 获取浏览记录动作
	 * @return 浏览记录动作
	 */
	public ViewContentAction getViewCellAction() {
		return viewCellAction;
	}

	/**
	 * 获取导出动作
	 * @return 导出动作
	 */
	public ExportAction getExportAction() {
		return exportAction;
	}

	/**
	 * 获取导出所有动作
	 * @return 导出所有动作
	 */
	public ExportAction getExportAllAction() {
		return exportAllAction;
	}

	/**
	 * 获取记录是否可以修改
	 * @return 记录是否可以修改
	 */
	public boolean isUpdatable() {
		// Null-safe: with no result set the viewer is read-only.
		if (resultSet != null && resultSet.isUpdatable()) {
			return true;
		}
		return false;
	}

	/**
	 * 设置记录是否可以修改
	 * @param updatable 记录是否可以修改
	 */
	public void setUpdatable(boolean updatable) {
		// Without a result set the call does nothing.
		if (resultSet != null) {
			resultSet.setUpdatable(updatable);
		}
	}

	/**
	 * 设置是否更新
	 * @param updating 是否更新
	 */
	public void setUpdating(boolean updating) {
		// The paste action checks this flag; UpdateAction sets it whenever edit mode is entered or
		// left.
		this.updating = updating;
	}

	/**
	 * 判断是否有未保存的修改
	 * @return 是否有未保存的修改
	 */
	public boolean isModified() {
		if (insertRows.size() > 0 || deleteRows.size() > 0 || updateRows.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Pending edits gate the notification, so adding fetched rows or cancelling everything does
	 * not mark the table as changed.
	 */
	protected void notifyContentChanged() {
		if (isModified()) {
			super.notifyContentChanged();
		}
	}

	/**
	 * 更新查询结果集
	 * @return 是否更新成功
	 */
	public boolean updateResultSet() {
		// resetUpdatable recomputes updatability for the current result set; any exception, or a
		// missing result set, gives false, which UpdateAction reports as not updatable.
		boolean updatable = false;
		try {
			if (resultSet != null) {
				resultSet.resetUpdatable();
				updatable = resultSet.isUpdatable();
			}
		} catch (Exception e) {
			updatable = false;
		}
		return updatable;
	}

	/**
	 * 添加记录
	 */
	public void addRow() {
		// The new row is shown first and then numbered, continuing after fetched rows: after 100
		// fetched rows the first added row gets id 101, so oldRows keys stay unique.
		SQLRow sqlRow = new SQLRow(getColumnCount());
		insertRows.add(sqlRow);
		add(sqlRow);
		totalCount += 1;
		rowIdIndex += 1;
		sqlRow.setRowId(rowIdIndex);
	}

	/**
	 * 添加记录
	 * @param sqlRow SQL行类
	 */
	public void addRow(SQLRow sqlRow) {
		// Same bookkeeping as addRow() for a row supplied by the caller; addNewRows uses it for
		// pasted rows.
		insertRows.add(sqlRow);
		add(sqlRow);
		totalCount += 1;
		rowIdIndex += 1;
		sqlRow.setRowId(rowIdIndex);
	}

	/**
	 * 删除记录
	 */
	public void deleteRows() {
		// 选中的记录
		Object[] rows = getSelectionElements();
		// A row added since the last save is simply forgotten. Any other row leaves updateRows,
		// joins deleteRows, and keeps its oldRows snapshot; a snapshot taken at an earlier edit is
		// kept, so the DELETE matches the values the row had when it was fetched.
		for (Object row : rows) {
			// 新插入的行直接移除
			if (insertRows.contains(row)) {
				insertRows.remove(row);
			} else {
				if (updateRows.contains(row)) {
					updateRows.remove(row);
				}
				deleteRows.add((SQLRow) row);
				// 保存原始行
				if (!oldRows.containsKey(((SQLRow) row).getRowId())) {
					oldRows.put(((SQLRow) row).getRowId(), (SQLRow) ((SQLRow) row).clone());
				}
			}
		}
		remove(rows);
		// totalCount drops by the full selection size, including newly added rows that will never
		// reach the database.
		totalCount -= rows.length;
	}

	/**
	 * 保存更新内容
	 */
	public void saveUpdate() {
		// The original auto-commit mode is read before anything changes and restored in the
		// finally block; if it cannot be read, the save fails before any statement runs.
		Connection conn = resultSet.getConnection();
		boolean oldAutoCommit = true;
		try {
			oldAutoCommit = conn.getAutoCommit();
		} catch (SQLException e1) {
			throw new RuntimeException(e1);
		}
		// SQL列类型
		SQLColumn[] columns = resultSet.getColumns();
		try {
			// With auto-commit off, every DELETE, INSERT and UPDATE below commits together or is
			// rolled back together on an SQLException; deletes run first, then inserts, then
			// updates.
			conn.setAutoCommit(false);
			// 查看唯一列
			List<String> uniqueColumnNames = resultSet.getUniqueColumnNames();
			// 查看唯一列索引
			List<Integer> uniqueColumnIndices = resultSet.getUniqueColumnIndices();
			// 预编译语句
			PreparedStatement ps = null;
			if (deleteRows != null && deleteRows.size() > 0) {
				// SQL语句从数据库表中删除记录
				String deleteSql = "delete from \"" + SQLUtil.processDoubleQuoteOfName(resultSet.getSchemaName())
						+ "\".\"" + SQLUtil.processDoubleQuoteOfName(resultSet.getTableName()) + "\" where ";
				// Example with key columns ID and CODE: the text becomes delete from "S"."T" where
				// "ID"=? and "CODE"=?, after the substring removes the trailing " and " (5
				// characters).
				for (String columnName : uniqueColumnNames) {
					deleteSql = deleteSql + "\"" + SQLUtil.processDoubleQuoteOfName(columnName) + "\"=? and ";
				}
				deleteSql = deleteSql.substring(0, deleteSql.length() - 5);
				try {
					ps = conn.prepareStatement(deleteSql);
					for (SQLRow row : deleteRows) {
						// Key values come from the oldRows snapshot, which deleteRows guarantees
						// for each deleted row; all deletes go into one batch.
						SQLRow oldRow = oldRows.get(row.getRowId());
						for (int i = 0; i < uniqueColumnNames.size(); i++) {
							ps.setObject(i + 1, oldRow.getValue(uniqueColumnIndices.get(i)));
						}
						ps.addBatch();
					}
					ps.executeBatch();
				} finally {
					if (ps != null) {
						ps.close();
					}
				}
			}
			if (insertRows != null && insertRows.size() > 0) {
				// SQL语句向数据库表中添加新的记录
				for (SQLRow row : insertRows) {
					// One statement is prepared per row, because STRUCT values are written into
					// the SQL text while other columns use placeholders; row-id and row-number
					// columns are left out.
					String insertSql = "insert into \"" + SQLUtil.processDoubleQuoteOfName(resultSet.getSchemaName())
							+ "\".\"" + SQLUtil.processDoubleQuoteOfName(resultSet.getTableName()) + "\"(";
					String params = "";
					for (int i = 0; i < columns.length; i++) {
						if (!SQLUtil.isRowIdOrRowNum(columns[i])) {
							insertSql = insertSql + "\"" + SQLUtil.processDoubleQuoteOfName(columns[i].getName())
									+ "\",";
							if (columns[i].getType() == Types.STRUCT) {
								params = params + (row.getValue(i) == null ? "null" : row.getValue(i));
								params = params + ",";
							} else {
								params = params + "?,";
							}
						}
					}
					// Both the column list and the value list lose their trailing comma, giving
					// for example insert into "S"."T"("A","B") values (?,?).
					insertSql = insertSql.substring(0, insertSql.length() - 1);
					params = params.substring(0, params.length() - 1);
					insertSql = insertSql + ") values (" + params + ")";
					try {
						ps = conn.prepareStatement(insertSql);
						// k counts only real placeholders, so STRUCT columns, whose values are
						// already in the SQL text, do not use up an index: with columns A, B
						// (STRUCT), C, A binds to 1 and C to 2.
						int k = 0;
						for (int i = 0; i < columns.length; i++) {
							if (!SQLUtil.isRowIdOrRowNum(columns[i])) {
								if (columns[i].getType() != Types.STRUCT) {
									// Nulls are bound with the column's JDBC type, and FileBlob or
									// FileClob values are streamed from their files instead of
									// bound as objects.
									if (row.getValue(i) == null) {
										k += 1;
										ps.setNull(k, columns[i].getType());
									} else if (row.getValue(i) instanceof FileBlob) {
										FileBlob blob = (FileBlob) row.getValue(i);
										k += 1;
										ps.setBinaryStream(k, blob.getBinaryStream());
									} else if (row.getValue(i) instanceof FileClob) {
										FileClob clob = (FileClob) row.getValue(i);
										k += 1;
										ps.setCharacterStream(k, clob.getCharacterStream());
									} else {
										k += 1;
										ps.setObject(k, row.getValue(i));
									}
								}
							}
						}
						ps.executeUpdate();
					} finally {
						if (ps != null) {
							ps.close();
						}
					}
				}
			}
			if (updateRows != null && updateRows.size() > 0) {
				// SQL语句用于修改表中已存在的数据
				for (SQLRow row : updateRows) {
					// Every non-row-id column is set, not only the edited ones, so the UPDATE
					// rewrites the whole row; STRUCT values are converted with
					// SQLUtil.convertStructToString and written into the text.
					String updateSql = "update \"" + SQLUtil.processDoubleQuoteOfName(resultSet.getSchemaName())
							+ "\".\"" + SQLUtil.processDoubleQuoteOfName(resultSet.getTableName()) + "\" set ";
					for (int i = 0; i < columns.length; i++) {
						if (!SQLUtil.isRowIdOrRowNum(columns[i])) {
							updateSql = updateSql + "\"" + SQLUtil.processDoubleQuoteOfName(columns[i].getName())
									+ "\"=";
							if (columns[i].getType() == Types.STRUCT) {
								updateSql = updateSql
										+ (row.getValue(i) == null ? "null" : SQLUtil.convertStructToString(row.getValue(i)));
								updateSql = updateSql + ",";
							} else {
								updateSql = updateSql + "?,";
							}
						}
					}
					updateSql = updateSql.substring(0, updateSql.length() - 1);
					updateSql = updateSql + " where ";
					// The WHERE clause uses the unique columns, built the same way as in the
					// delete statement.
					for (String columnName : uniqueColumnNames) {
						updateSql = updateSql + "\"" + SQLUtil.processDoubleQuoteOfName(columnName) + "\"=? and ";
					}
					updateSql = updateSql.substring(0, updateSql.length() - 5);
					try {
						ps = conn.prepareStatement(updateSql);
						int k = 0;
						for (int i = 0; i < columns.length; i++) {
							if (!SQLUtil.isRowIdOrRowNum(columns[i])) {
								if (columns[i].getType() != Types.STRUCT) {
									if (row.getValue(i) == null) {
										k += 1;
										ps.setNull(k, columns[i].getType());
									} else if (row.getValue(i) instanceof FileBlob) {
										FileBlob blob = (FileBlob) row.getValue(i);
										k += 1;
										ps.setBinaryStream(k, blob.getBinaryStream());
									} else if (row.getValue(i) instanceof FileClob) {
										FileClob clob = (FileClob) row.getValue(i);
										k += 1;
										ps.setCharacterStream(k, clob.getCharacterStream());
									} else {
										k += 1;
										ps.setObject(k, row.getValue(i));
									}
								}
							}
						}
						SQLRow oldRow = oldRows.get(row.getRowId());
						for (int i = 0; i < uniqueColumnNames.size(); i++) {
							// Key placeholders follow the k SET placeholders: with 3 bound SET
							// columns and one key column the key binds to index 4, using the
							// snapshot value so a row whose key was edited is still found.
							ps.setObject(k + i + 1, oldRow.getValue(uniqueColumnIndices.get(i)));
						}
						ps.executeUpdate();
					} finally {
						if (ps != null) {
							ps.close();
						}
					}
				}
			}
			// Pending collections are cleared only after a successful commit, and the file-backed
			// LOBs are freed first, while insertRows and updateRows still reference them.
			conn.commit();
			freeFiles();
			insertRows.clear();
			deleteRows.clear();
			updateRows.clear();
			oldRows.clear();
		} catch (SQLException e) {
			// A failed rollback is ignored so the original SQLException is the one wrapped and
			// rethrown; OkAction catches it and shows the save-failure dialog.
			try {
				conn.rollback();
			} catch (SQLException e1) {
				// ignore
			}
			throw new RuntimeException(e);
		} finally {
			try {
				// Runs on success and on failure so the shared connection returns to its earlier
				// auto-commit mode.
				conn.setAutoCommit(oldAutoCommit);
			} catch (SQLException e) {
				// ignore
			}
		}
	}

	/**
	 * 释放文件型大字段
	 */
	public void freeFiles() {
		// Only inserted and updated rows can hold FileBlob or FileClob values created through the
		// content dialog, so deleted rows are not scanned.
		for (SQLRow row : insertRows) {
			for (Object value : row.getValues()) {
				if (value instanceof FileBlob) {
					((FileBlob) value).free();
				} else if (value instanceof FileClob) {
					((FileClob) value).free();
				}
			}
		}
		for (SQLRow row : updateRows) {
			for (Object value : row.getValues()) {
				if (value instanceof FileBlob) {
					((FileBlob) value).free();
				} else if (value instanceof FileClob) {
					((FileClob) value).free();
				}
			}
		}
	}

	/**
	 * 取消所有修改行
	 */
	public void cancelUpdate() {
		// Added rows leave the table, and deleted rows come back as their original snapshots
		// rather than the edited objects.
		remove(insertRows.toArray());
		for (SQLRow row : deleteRows) {
			add(oldRows.get(row.getRowId()));
		}
		// Edited rows keep their identity but receive a copy of the snapshot's value array, so the
		// row and the discarded snapshot do not share one array.
		for (SQLRow row : updateRows) {
			// 取消修改
			SQLRow oldRow = oldRows.get(row.getRowId());
			// 原值
			Object[] oldValues = oldRow.getValues();
			// 新值
			Object[] newValues = new Object[oldValues.length];
			// 数组array中的数据复制到另一个数组新值中
			System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
			row.setValues(newValues);
			refresh(row);
		}
		// The count is corrected before the lists are cleared: 2 added and 1 deleted row give a
		// net change of -2 + 1 = -1.
		totalCount -= insertRows.size();
		totalCount += deleteRows.size();
		insertRows.clear();
		deleteRows.clear();
		updateRows.clear();
		oldRows.clear();
		// After the clears isModified is false, so this does not forward a change notification.
		notifyContentChanged();
	}

	/**
	 * 加载结果集的工作任务
	 */
	private class LoadWorker extends AbstractNotifiable {
		// 显示
		Display display = getTable().getShell().getDisplay();

		/**
		 * A missing result set finishes at once. Otherwise rows are read into page-sized chunks,
		 * each row gets the next row id, and full chunks are added on the UI thread; afterwards
		 * the worker finishes, aborts on low memory or stops.
		 */
		public void run() {
			if (resultSet == null) {
				finish = true;
				isDone = true;
				loading = false;
				return;
			}
			// 开始时间
			long beginTime = System.nanoTime();
			try {
				boolean hasNext = true;
				// Page sizes above 100000 use a LinkedList built per chunk rather than allocating
				// an array of pageSize slots up front; both branches follow the same chunking
				// rules.
				if (pageSize > 100000) {
					List<SQLRow> rows = new LinkedList<SQLRow>();
					// resultSet.hasNext() is evaluated before the flags, so when the loop exits
					// because of stop or finish, hasNext is still true; only an exhausted result
					// set leaves it false, and only that sets finish after the branches.
					while ((hasNext = resultSet.hasNext()) && !stop && !finish) {
						rows.add(resultSet.next());
						totalCount++;
						rowIdIndex++;
						rows.get(rows.size() - 1).setRowId(rowIdIndex);
						// Uses >=, since added and deleted rows move totalCount between pages.
						// The rows fetched so far are still flushed by the remainder block below.
						if (limitResultSet && totalCount >= maxRows) {
							finish = true;
						}
						// Rows collect until the chunk holds exactly pageSize rows; a shorter tail
						// is handled after the loop.
						if (rows.size() != pageSize) {
							continue;
						}
						// Only fetch time is added to elapsedTime; beginTime is reset after the UI
						// add, so time spent rendering is excluded from the statistics.
						elapsedTime += System.nanoTime() - beginTime;
						// A copy is taken because the list is replaced right after the UI add.
						final Object[] tempRows = rows.toArray();
						display.syncExec(new Runnable() {
							public void run() {
								add(tempRows);
							}
						});
						rows = new LinkedList<SQLRow>();
						beginTime = System.nanoTime();
						// When free memory falls to minFreeMemory or below, abort and finish are
						// both set; the continue goes back to the loop condition, which then exits
						// because finish is true.
						if (!finish && limitMemory && Environment.getFreeMemory() <= minFreeMemory) {
							abort = true;
							finish = true;
							continue;
						}
						// Without paging, or when loading everything, the next chunk follows;
						// otherwise the loop ends after one full page, leaving the rest for the
						// next-page action.
						if (!paged || loadAll) {
							continue;
						}
						break;
					}
					// 剩余未显示的记录
					if (rows.size() > 0) {
						// The tail shorter than a page is added the same way. Example with
						// pageSize 100, 250 remaining rows and loadAll: two full chunks, then 50
						// rows here.
						elapsedTime += System.nanoTime() - beginTime;
						final Object[] tempRows = rows.toArray();
						display.syncExec(new Runnable() {
							public void run() {
								add(tempRows);
							}
						});
					}
					// When nothing is left over and spooling is on, the spool writer is called
					// once more on the UI thread with the current column headers.
					if (rows.size() == 0 && isSpool()) {
						display.syncExec(new Runnable() {
							public void run() {
								// 列名称
								String[] columnNames = new String[getColumnCount()];
								for (int i = 0; i < getColumnCount(); i++) {
									if (getColumn(i) != null) {
										columnNames[i] = StringUtil.trimToEmpty(getColumn(i).getText());
									} else {
										columnNames[i] = "";
									}
								}
								sqlEditor.getSpoolProcessor().writeResult(columnNames, elements);
							}
						});
					}
				} else {
					// 加载数据条数
					int count = 0;
					// 根据当前页大小设置加载数据
					final SQLRow[] rows = new SQLRow[pageSize];
					// The array is reused for every chunk; syncExec blocks the worker until add
					// has run on the UI thread, before the next rows are stored in it.
					while ((hasNext = resultSet.hasNext()) && !stop && !finish) {
						rows[count++] = resultSet.next();
						totalCount++;
						rowIdIndex++;
						rows[count - 1].setRowId(rowIdIndex);
						if (limitResultSet && totalCount >= maxRows) {
							finish = true;
						}
						if (count != pageSize) {
							continue;
						}
						// count is reset before the UI add, so after the loop it holds only the
						// rows of an unfinished chunk.
						count = 0;
						elapsedTime += System.nanoTime() - beginTime;
						display.syncExec(new Runnable() {
							public void run() {
								add(rows);
							}
						});

						beginTime = System.nanoTime();
						if (!finish && limitMemory && Environment.getFreeMemory() <= minFreeMemory) {
							abort = true;
							finish = true;
							continue;
						}
						if (!paged || loadAll) {
							continue;
						}
						break;
					}
					if (count > 0) {
						// 显示不足一页的剩余记录
						elapsedTime += System.nanoTime() - beginTime;
						// 新页
						final Object[] tempRows = new Object[count];
						// Only the first count slots are copied, because the array still holds
						// older rows beyond them.
						System.arraycopy(rows, 0, tempRows, 0, count);
						display.syncExec(new Runnable() {
							public void run() {
								add(tempRows);
							}
						});
					}
					if (count == 0 && isSpool()) {
						display.syncExec(new Runnable() {
							public void run() {
								// 列名称
								String[] columnNames = new String[getColumnCount()];
								for (int i = 0; i < getColumnCount(); i++) {
									if (getColumn(i) != null) {
										columnNames[i] = StringUtil.trimToEmpty(getColumn(i).getText());
									} else {
										columnNames[i] = "";
									}
								}
								sqlEditor.getSpoolProcessor().writeResult(columnNames, elements);
							}
						});
					}
				}
				// finish is set only when the rows ran out; a stopped or page-limited load leaves
				// it false so further pages stay available.
				if (hasNext == false) {
					finish = true;
				}
			} catch (final StackOverflowError error) {
				ResultTableViewer.log.error(error.getMessage(), error);
				display.syncExec(new Runnable() {
					public void run() {
						sqlEditor.getMessageTextWidget().append(
								sqlEditor.getMessageTextWidget().buildErrorText(error.getMessage()), true);
						sqlEditor.getMessageTextWidget().append(SystemUtil.LINE_SEPARATOR, false);
					}
				});
				abort = true;
				finish = true;
			} catch (final OutOfMemoryError error) {
				// 出现 error:内存溢出
				ResultTableViewer.log.error(error.getMessage(), error);
				display.syncExec(new Runnable() {
					public void run() {
						sqlEditor.getMessageTextWidget().append(
								sqlEditor.getMessageTextWidget().buildErrorText(
										Messages.getMessage("isql.editor.result_table_viewer.memory_out_of_flow")), true);
						sqlEditor.getMessageTextWidget().append(SystemUtil.LINE_SEPARATOR, false);
					}
				});
				abort = true;
				finish = true;
			} catch (final Throwable t) {
				// Marks the viewer as failed and shows the cause's message if there is one, unless
				// the SQL executor was stopped. finish and abort stay unchanged, and the finally
				// block still runs after this return.
				runtimeException = true;
				ResultTableViewer.log.error(t.getMessage(), t);
				display.syncExec(new Runnable() {
					public void run() {
						// SQL执行未被停止时显示错误信息
						if (!SqlEngine.getSQLExecutor(sqlEditor).isStop()) {
							sqlEditor.getMessageTextWidget().append(SystemUtil.LINE_SEPARATOR, false);
							sqlEditor.getMessageTextWidget().append(
									sqlEditor.getMessageTextWidget()
											.buildErrorText(t.getCause() == null ? t.getMessage() : t.getCause().getMessage()),
									true);
							sqlEditor.getMessageTextWidget().append(SystemUtil.LINE_SEPARATOR, false);
						}
					}
				});
				return;
			} finally {
				// 自动提交模式下提交
				try {
					// In auto-commit mode resultSet.commit() is called after fetching, and any
					// failure there is ignored. isDone and loading are cleared last, which
					// StopWorker and the statistics timer wait for.
					if (resultSet.getConnection() != null && resultSet.getConnection().getAutoCommit()) {
						resultSet.commit();
					}
				} catch (Throwable t) {
					// ignore
				}
				isDone = true;
				loading = false;
			}
		}
	}

	/**
	 * 等待加载任务结束
	 */
	private class StopWorker extends AbstractNotifiable {
		public void run() {
			try {
				// Polls every 500 ms until the load worker reports done; an interrupt ends the
				// wait early, and isDone is set in both cases.
				while (!loadWorker.isDone()) {
					Thread.sleep(500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} finally {
				isDone = true;
			}
		}
	}

	/**
	 * 获取点的比较器
	 * @return 点的比较器
	 */
	private Comparator<Point> pointComparator() {
		// Created lazily and shared by copy and paste. Orders points by row (y) and then column
		// (x): (x=2, y=1) sorts before (x=0, y=3).
		if (pointComparator == null) {
			pointComparator = new Comparator<Point>() {
				public int compare(Point first, Point second) {
					if (first.y > second.y) {
						return 1;
					} else if (first.y == second.y) {
						if (first.x > second.x) {
							return 1;
						} else if (first.x == second.x) {
							return 0;
						} else {
							return -1;
						}
					} else {
						return -1;
					}
				}
			};
		}
		return pointComparator;
	}

	/**
	 * 将表头构造成字符串
	 * @param headerIndices 表头索引
	 * @return 表头字符串
	 */
	private String headers2String(Integer[] headerIndices) {
		// 字符串缓冲器
		StringBuilder columnStr = new StringBuilder();
		// Null or empty indices copy every header; otherwise the indices are sorted in place and
		// looked up in columnNames. Example: [2, 0] over A, B, C gives "A\tC" followed by the line
		// separator, which replaces the last tab.
		String[] columnNames = resultSet.getColumnNames();
		if (headerIndices == null || headerIndices.length == 0) {
			for (String columnName : columnNames) {
				columnStr.append(columnName).append("\t");
			}
			columnStr.replace(columnStr.length() - 1, columnStr.length(), StringUtil.LINE_SEPARATOR);
			return columnStr.toString();
		}
		Arrays.sort(headerIndices);
		for (int index : headerIndices) {
			columnStr.append(columnNames[index]).append("\t");
		}
		columnStr.replace(columnStr.length() - 1, columnStr.length(), StringUtil.LINE_SEPARATOR);
		return columnStr.toString();
	}

	/**
	 * 将选择单元构造成字符串
	 * @param withHead 是否将带有表头
	 * @return 选择单元字符串
	 */
	private String selectedCells2String(boolean withHead) {
		// Duplicate points are removed and the rest sorted row by row, so cells come out in
		// reading order whatever order the selection reported them in.
		StringBuilder sb = new StringBuilder();
		List<String[]> copiedCells = new ArrayList<String[]>();
		List<String> copiedLines = new ArrayList<String>();
		Set<Integer> selectedCols = new HashSet<Integer>();
		cb2TableCells.clear();
		// 获取所有 items
		Item[] items = this.getItems();
		// 选择单元
		Point[] selectedCells = this.getSelectedCells();
		Set<Point> pointSet = new HashSet<Point>();
		for (Point p : selectedCells) {
			pointSet.add(p);
		}
		selectedCells = pointSet.toArray(new Point[pointSet.size()]);

		Arrays.sort(selectedCells, this.pointComparator());
		if (selectedCells.length == 0) {
			// do nothing
		} else {
			// When the row changes, the finished row goes into copiedCells and the trailing tab
			// becomes a line separator; cells (0,0),(1,0),(0,1),(1,1) holding a, b, c, d give
			// "a\tb", a separator, then "c\td".
			int row = selectedCells[0].y;
			for (Point point : selectedCells) {
				selectedCols.add(point.x);
				if (row != point.y) {
					row = point.y;
					copiedCells.add(copiedLines.toArray(new String[copiedLines.size()]));
					copiedLines.clear();
					sb.replace(sb.length() - 1, sb.length(), StringUtil.LINE_SEPARATOR);
				}
				// Cell text goes through getColumnText, so the clipboard gets what the table
				// shows: null-display text, LOB placeholders and hex for binary values.
				String cellValue = String.valueOf(this.getColumnText(items[point.y].getData(), point.x));
				copiedLines.add(cellValue);
				sb.append(cellValue).append("\t");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		// The last row is always added, so an empty selection stores one empty row.
		copiedCells.add(copiedLines.toArray(new String[copiedLines.size()]));
		// sb增加表头
		StringBuilder columnStr = new StringBuilder();
		if (withHead) {
			// The header row lists each distinct selected column once, in ascending index order,
			// regardless of how many rows were selected.
			Integer[] selCols = selectedCols.toArray(new Integer[selectedCols.size()]);
			Arrays.sort(selCols);

			String[] columnNames = resultSet.getColumnNames();
			for (int columnIndex : selCols) {
				columnStr.append(columnNames[columnIndex]).append("\t");
			}
			columnStr.replace(columnStr.length() - 1, columnStr.length(), StringUtil.LINE_SEPARATOR);
		}
		columnStr.append(sb);
		// 保存复制的单元格
		this.cb2TableCells.put(sb.toString(), copiedCells);
		return columnStr.toString();
	}

	/**
	 * 表格复制功能
	 */
	private class TableCopyAction extends CopyAction {
		/**
		 * 构造函数
		 */
		public TableCopyAction() {
			// The standard copy id binds this action to the platform copy command.
			setId(ITextEditorActionConstants.COPY);
		}

		public void run() {
			SWTUtility.showBusyCursor();
			// 剪贴板缓冲区对象
			Clipboard cb = new Clipboard(getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			cb.setContents(new Object[] { selectedCells2String(false) }, new Transfer[] { textTransfer });
			cb.dispose();
			SWTUtility.showNormalCursor();
		}
	}

	/**
	 * 表格复制功能(带头部信息)
	 */
	private class TableCopyWithHeadAction extends CopyAction {
		/**
		 * 构造函数
		 */
		public TableCopyWithHeadAction() {
			setId("com.norrolix.ui.action.edit.copyWithHead");
			setActionDefinitionId("com.norrolix.ui.action.edit.copyWithHead");
			setText(Messages.getMessage("isql.editor.result_table_viewer.copy_with_head"));
		}

		public void run() {
			SWTUtility.showBusyCursor();
			// 剪贴板缓冲区对象
			Clipboard cb = new Clipboard(getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			cb.setContents(new Object[] { selectedCells2String(true) }, new Transfer[] { textTransfer });
			cb.dispose();
			SWTUtility.showNormalCursor();
		}
	}

	/**
	 * 表头复制功能
	 */
	private class TableCopyHeadAction extends CopyAction {
		// 结果表格视图
		private ResultTableViewer resultTableViewer;

		/**
		 * 构造函数
		 */
		public TableCopyHeadAction(ResultTableViewer resultTableViewer) {
			setId("com.norrolix.ui.action.edit.copyHead");
			setActionDefinitionId("com.norrolix.ui.action.edit.copyHead");
			setText(Messages.getMessage("isql.editor.result_table_viewer.copy_head"));
			this.resultTableViewer = resultTableViewer;
		}

		public void run() {
			SWTUtility.showBusyCursor();
			// 剪贴板缓冲区对象
			Clipboard cb = new Clipboard(getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			// 选中列的索引列表
			List<Integer> headIndexList = new ArrayList<Integer>();
			// Column indices are collected once each, in the order they were selected;
			// headers2String then sorts them, and an empty selection copies every header.
			Point[] selectedCells = resultTableViewer.getSelectedCells();
			if (selectedCells != null && selectedCells.length > 0) {
				for (Point cell : selectedCells) {
					if (!headIndexList.contains(cell.x)) {
						headIndexList.add(cell.x);
					}
				}
			}
			cb.setContents(new Object[] { headers2String(headIndexList.toArray(new Integer[] {})) },
					new Transfer[] { textTransfer });
			cb.dispose();
			SWTUtility.showNormalCursor();
		}
	}

	/**
	 * 表格粘贴功能
	 */
	private class TablePasteAction extends PasteAction {
		/**
		 * 构造函数
		 */
		public TablePasteAction() {
			setId(ITextEditorActionConstants.PASTE);
		}

		public void run() {
			// Paste works only in edit mode, which UpdateAction switches on through setUpdating.
			if (!updating) {
				return;
			}
			SWTUtility.showBusyCursor();
			// 剪贴板缓冲区对象
			Clipboard cb = new Clipboard(getShell().getDisplay());
			TextTransfer textTransfer = TextTransfer.getInstance();
			// 剪贴内容
			String cbString = (String) cb.getContents(textTransfer);
			cb.dispose();
			// 剪贴板中没有文本内容
			if (cbString == null) {
				SWTUtility.showNormalCursor();
				return;
			}
			// 单元格列字符列表
			List<String[]> cellStringsList = null;
			// Text that matches the last copy reuses the cell arrays recorded by
			// selectedCells2String; any other text is split on the line separator and on tabs.
			if (!cb2TableCells.containsKey(cbString)) {
				cellStringsList = new ArrayList<String[]>();
				for (String s : cbString.split(StringUtil.LINE_SEPARATOR)) {
					cellStringsList.add(s.split("\t"));
				}
			} else {
				cellStringsList = cb2TableCells.get(cbString);
			}
			List<Point[]> selectedCellsList = new ArrayList<Point[]>();
			Point[] selectedCells = getSelectedCells();
			setNeedAsk(true);
			// With no selection a new row is added through addRowAction, which also selects the
			// last row, and the paste targets that row.
			if (selectedCells.length == 0) {
				// 没有选择任何列
				addRowAction.run();
				selectedCells = getSelectedCells();
				setNeedAsk(false);
			}
			Set<Point> pointSet = new HashSet<Point>();
			for (Point p : selectedCells) {
				pointSet.add(p);
			}
			selectedCells = pointSet.toArray(new Point[pointSet.size()]);

			Arrays.sort(selectedCells, pointComparator());
			// 默认选择的行列是规范的矩形
			int selectedCellsRowNum = getSelectionIndices().length;
			int selectedCellsColNum = selectedCells.length / selectedCellsRowNum;
			for (int i = 0; i < selectedCells.length; i = i + selectedCellsColNum) {
				selectedCellsList.add(Arrays.copyOfRange(selectedCells, i, i + selectedCellsColNum));
			}
			setMultCells(cellStringsList, selectedCellsList);
			SWTUtility.showNormalCursor();
		}
	}

	/**
	 * 更新，不给出提示消息
	 * @param element 单元对象
	 * @param columnIndex 列索引
	 * @param newValue 新数据
	 */
	protected void modifyWithoutMsg(Object element, int columnIndex, Object newValue) {
		// Plain delegation to modify, so this kind of change is tracked for save and cancel
		// exactly like an in-place edit.
		this.modify(element, columnIndex, newValue);
	}

	/**
	 * 添加行
	 * @param newRows 新添加的行
	 */
	public void addNewRows(Object[] newRows) {
		// Each row goes through addRow(SQLRow), so it is tracked as an insert and numbered after
		// the existing rows.
		for (Object row : newRows) {
			this.addRow((SQLRow) row);
		}
	}

	/**
	 * 全选动作
	 */
	private class TableSelectAllAction extends SelectAllAction {
		/**
		 * 构造函数
		 */
		public TableSelectAllAction() {
			setId(ITextEditorActionConstants.SELECT_ALL);
		}

		public void run() {
			// Selects every row through the inherited selectAll.
			selectAll();
		}
	}

	/**
	 * 内容接口
	 */
	private class ContentOperator extends TableViewContentOperator {
		// 单元格
		private TableCell focusCell;

		/**
		 * 设置焦点单元格
		 * @param focusCell 单元格
		 */
		public void setFocusCell(TableCell focusCell) {
			this.focusCell = focusCell;
		}

		/**
		 * 保存数据
		 * @param data 数据类型
		 * @param setNull 是否为空
		 * @param fileWay 是否是文件
		 * @param binary 是否为二进制
		 */
		public void saveData(Object data, boolean setNull, boolean fileWay, boolean binary) {
			// Applies a value from the content dialog to the focus cell recorded when the dialog
			// was opened, always through modify so the change is tracked.
			SQLRow sqlRow = (SQLRow) getElement(focusCell.getRow());
			int columnIndex = focusCell.getColumn();
			if (setNull) {
				modify(sqlRow, columnIndex, null);
			} else {
				String value = (String) data;
				if (value == null) {
					modify(sqlRow, columnIndex, null);
				} else if (fileWay) {
					if (binary) {
						modify(sqlRow, columnIndex, new FileBlob(value));
					} else {
						modify(sqlRow, columnIndex, new FileClob(value));
					}
				} else {
					// Blank text is kept as is for CHAR, VARCHAR, LONGVARCHAR and CLOB columns,
					// and becomes NULL for every other type: "  " in an INTEGER column is stored
					// as null.
					if (value.trim().length() == 0) {
						SQLColumn sqlColumn = resultSet.getColumns()[columnIndex];
						int sqlType = sqlColumn.getType();
						if (sqlType == Types.CHAR || sqlType == Types.VARCHAR || sqlType == Types.LONGVARCHAR
								|| sqlType == Types.CLOB) {
							modify(sqlRow, columnIndex, value);
						} else {
							modify(sqlRow, columnIndex, null);
						}
					} else {
						modify(sqlRow, columnIndex, value);
					}
				}
			}
		}
	};

	/**
	 * 表格导出全部功能
	 */
	private class TableExportAllAction extends ExportAction {
		/**
		 * 表格导出全部对象的构造
		 */
		public TableExportAllAction() {
			setId("com.norrolix.ui.action.file.exportAll");
			setActionDefinitionId("com.norrolix.ui.action.file.exportAll");
			setText(Messages.getMessage("isql.editor.result_table_viewer.export_all"));
		}

		/**
		 * Asks for a target file with one filter per supported format; an existing file is
		 * overwritten only after an explicit yes, with no as the default button.
		 */
		public void run() {
			// 表格视图
			ResultTableViewer tv = ResultTableViewer.this;
			// 获取 Shell
			Shell shell = tv.getTable().getShell();
			// 文件对话框对象
			FileDialog dialog = new FileDialog(shell, SWT.SAVE);
			dialog.setFilterNames(new String[] { Messages.getMessage("file.filter.xls"),
					Messages.getMessage("file.filter.xlsx"), Messages.getMessage("file.filter.txt"),
					Messages.getMessage("file.filter.html"), Messages.getMessage("file.filter.sql"),
					Messages.getMessage("file.filter.json") });
			dialog.setFilterExtensions(new String[] { "*.xls", "*.xlsx", "*.txt", "*.html", "*.sql", "*.json" });
			String fileName = dialog.open();
			if (fileName == null) {
				return;
			}
			File file = new File(fileName);
			if (file.exists()) {
				String title = Messages.getMessage("tool.action.table_export_action.saveas");
				String message = Messages.getMessage("tool.action.table_export_action.exist", new Object[] { fileName });
				String[] labels = new String[] { Messages.getMessage("tool.action.table_export_action.yes"),
						Messages.getMessage("tool.action.table_export_action.no") };
				int[] buttonIds = new int[] { IDialogConstants.OK_ID, IDialogConstants.NO_ID };
				int result = SimpleMessageDialog.openCustom(shell, MessageDialog.WARNING, title, message, labels, buttonIds,
						IDialogConstants.NO_ID);
				if (result != IDialogConstants.OK_ID) {
					return;
				}
			}
			export(fileName);
		}

		/**
		 * Re-executes the stored SQL in the editor's session on a busy executor, so the file gets
		 * every row, not only the rows loaded into the table.
		 */
		public void export(String fileName) {
			ResultTableViewer tv = ResultTableViewer.this;
			// 执行SQL语句
			final String sql = ResultTableViewer.this.resultSet.getSql();
			// 执行结果
			final ExecuteResult executeResult = new ExecuteResult(true);
			AbstractNotifiable worker = new AbstractNotifiable() {
				protected void execute() throws Throwable {
					SessionContext.setCurrentSession(sqlEditor.getSession());
					// JDBC DAO接口
					IJdbcDao jdbcDao = DaoFactory.getDao(IJdbcDao.class);
					LazyResultSetProcessor resultSetProcessor = new LazyResultSetProcessor();
					// 开始时间
					long beginTime = System.nanoTime();
					Object sqlResultSet = jdbcDao.execute(sql, resultSetProcessor);
					executeResult.setElapsedTime(System.nanoTime() - beginTime);
					executeResult.setResult(sqlResultSet);
				}
			};
			BusyExecutor.execute(this.getShell(), worker);
			// 工作线程,如果程序有异常获取其异常对象
			Throwable t = worker.getThrowable();
			// A failure while re-executing is logged and shown, and nothing is written.
			if (t != null) {
				// 记录异常信息
				ResultTableViewer.log.error(t.getMessage(), t);
				ExceptionDialog.showException(getShell(), t.getMessage(), t);
				return;
			}
			SQLResultSet resultSet = (SQLResultSet) executeResult.getResult();
			// The re-executed result set and its statement are closed once the file is written, or on
			// an error.
			try {
				resultSet.setSql(sql);
				// LOB retrieval is switched on for export, unlike the display result set, which
				// setResultSet sets to skip LOB contents.
				resultSet.setRetrieveBlobValue(true);
				resultSet.setRetrieveClobValue(true);
				int columnCount = resultSet.getColumnCount();
				// SQL列类型
				SQLColumn[] sqlColumns = resultSet.getColumns();
				String[] columnNames = resultSet.getColumnNames();
				// The format is chosen by a case-insensitive extension check; a name ending in
				// none of .xls, .xlsx, .txt, .json, .html or .sql writes nothing.
				if (fileName.toLowerCase().endsWith(".xls") || fileName.toLowerCase().endsWith(".xlsx")) {
					try {
						// Excel数据写入流
						ExcelWriter excelWriter = ExcelHandlerFactory.getExcelWriter(fileName);
						Object workbook = excelWriter.createWorkbook(fileName);
						int sheetNum = 0;
						Object sheet = excelWriter.createSheet(workbook, Messages
								.getMessage("tool.action.table_export_action.resultset"), sheetNum);
						int rowNum = 0;
						int col = 0;
						for (String columnName : columnNames) {
							excelWriter.setCellValue(sheet, rowNum, col++, columnName, null);
						}
						String value = null;
						while (resultSet.hasNext()) {
							SQLRow row = resultSet.next();
							rowNum++;
							// 每个sheet最多65536行，超出后新建sheet
							if (rowNum == 65536) {
								rowNum = 0;
								sheetNum++;
								sheet = excelWriter.createSheet(
										workbook,
										Messages.getMessage("tool.action.table_export_action.resultset") + "(" + sheetNum
												+ ")", sheetNum);
							}
							for (col = 0; col < columnCount; col++) {
								if (row.getValue(col) == null) {
									value = ToolPreference.getNullDisplay(ResultTableViewer.this.session);
								} else if (row.getValue(col) instanceof byte[]) {
									value = StringUtil.bytesToHexString((byte[]) row.getValue(col), true);
								} else {
									value = String.valueOf(row.getValue(col));
								}
								// excle单个单元格最大字符数为32767
								if (value.length() > 32767) {
									value = value.substring(0, 32767);
								}
								excelWriter.setCellValue(sheet, rowNum, col, value, null);
							}
						}
						excelWriter.write(workbook);
						excelWriter.close(workbook);
					} catch (final Exception e) {
						// Excel failures are reported in a dialog and not rethrown, so the result
						// set is still closed in the finally block.
						ExceptionDialog.showCommonException(tv.getTable().getShell(), Messages
								.getMessage("tool.action.table_export_action.exportfail"), e);
					}
				} else if (fileName.toLowerCase().endsWith(".txt")) {
					File txtFile = new File(fileName);
					StringBuilder buffer = new StringBuilder(256);
					for (int col = 0; col < columnCount; col++) {
						buffer.append('"').append(columnNames[col]).append('"');
						if (col == columnCount - 1) {
							// 新的行
							buffer.append(StringUtil.LINE_SEPARATOR);
						} else {
							buffer.append(',');
						}
					}
					ResultTableViewer.this.writeText(txtFile, buffer.toString(), false);
					buffer = new StringBuilder(512);
					int rowNum = 0;
					while (resultSet.hasNext()) {
						SQLRow row = resultSet.next();
						for (int col = 0; col < columnCount; col++) {
							String value = null;
							if (row.getValue(col) == null) {
								value = ToolPreference.getNullDisplay(ResultTableViewer.this.session);
							} else {
								if (row.getValue(col) instanceof byte[]) {
									value = StringUtil.bytesToHexString((byte[]) row.getValue(col), true);
									if (value == null) {
										value = String.valueOf(value);
									}
								} else {
									value = String.valueOf(row.getValue(col));
								}
								// Values of string SQL types are wrapped in single quotes after
								// SQLUtil.processSingleQuoteOfName; nulls use the null-display
								// text without quotes, and data rows end with "\r\n".
								if (SQLUtil.isStringValue(sqlColumns[col].getType())) {
									value = '\'' + SQLUtil.processSingleQuoteOfName(value) + '\'';
								}
							}
							buffer.append(value);
							if (col == columnCount - 1) {
								buffer.append("\r\n");
							} else {
								buffer.append(',');
							}
						}
						rowNum++;
						// The buffer is appended to the file every 1000 rows to keep memory
						// bounded.
						if (rowNum % 1000 == 0) {
							ResultTableViewer.this.writeText(txtFile, buffer.toString(), true);
							buffer = new StringBuilder(512);
						}
					}
					ResultTableViewer.this.writeText(txtFile, buffer.toString(), true);
				} else if (fileName.toLowerCase().endsWith(".json")) {
					File txtFile = new File(fileName);
					StringBuilder buffer = new StringBuilder(1024);
					buffer.append("[");
					int rowNum = 0;
					while (resultSet.hasNext()) {
						SQLRow row = resultSet.next();
						// After a flush at a multiple of 1000 the comma between objects has not
						// been written, so it is added before the next object.
						if (rowNum != 0 && rowNum % 1000 == 0) {
							buffer.append(",");
						}
						buffer.append(StringUtil.LINE_SEPARATOR);
						buffer.append("{");
						for (int column = 0; column < columnCount; column++) {
							String value = null;
							buffer.append(toJsonString(sqlColumns[column].getName())).append(": ");
							if (row.getValue(column) == null) {
								value = "null";
							} else {
								if (row.getValue(column) instanceof byte[]) {
									value = StringUtil.bytesToHexString((byte[]) row.getValue(column), true);
									if (value == null) {
										value = String.valueOf(value);
									}
								} else {
									value = String.valueOf(row.getValue(column));
								}
								// JSON: only numbers stay bare, every other value is a JSON string
								if (!(row.getValue(column) instanceof Number)) {
									value = toJsonString(value);
								}
							}
							buffer.append(value);
							if (column != columnCount - 1) {
								buffer.append(",");
							}
						}
						buffer.append("}");
						rowNum++;
						// The first flush at 1000 rows uses append = false and replaces the file,
						// and later flushes append; non-flushing rows end with a comma.
						if (rowNum % 1000 == 0) {
							ResultTableViewer.this.writeText(txtFile, buffer.toString(), rowNum > 1000);
							buffer = new StringBuilder(1024);
						} else {
							buffer.append(",");
						}
					}
					// The comma after the last object is removed before the closing bracket.
					if (buffer.toString().endsWith("},")) {
						buffer.deleteCharAt(buffer.length() - 1);
					}
					if (rowNum > 0) {
						buffer.append(StringUtil.LINE_SEPARATOR);
					}
					buffer.append("]");
					// With fewer than 1000 rows this is the only write and replaces the file; from
					// 1000 rows on it appends to what was flushed.
					ResultTableViewer.this.writeText(txtFile, buffer.toString(), rowNum >= 1000);
				} else if (fileName.toLowerCase().endsWith(".html")) {
					// 写入HTMl文件
					File htmlFile = new File(fileName);
					boolean odd = true;
					StringBuilder buffer = new StringBuilder(256);
					// The head declares UTF-8 to match writeText's encoding; header and cell text
					// pass through HtmlTagFilter.filter.
					writeHtmlHead(buffer, "UTF-8"); // writeText writes UTF-8
					buffer.append("\t<tr>").append('\n');
					buffer.append("\t\t<th style=\"border-left: 1px solid #C1DAD7;\" nowrap>&nbsp;</th>").append('\n');
					for (String columnName : columnNames) {
						buffer.append("\t\t<th nowrap>");
						buffer.append(HtmlTagFilter.filter(columnName));
						buffer.append("</th>").append('\n');
					}
					buffer.append("\t</tr>").append('\n');
					ResultTableViewer.this.writeText(htmlFile, buffer.toString(), false);
					buffer = new StringBuilder(512);
					int rowNum = 0;
					while (resultSet.hasNext()) {
						SQLRow row = resultSet.next();
						buffer.append("\t<tr>").append('\n');
						buffer.append("\t\t<td align=\"right\" style=\"border-left: 1px solid #C1DAD7;\"").append(
								odd ? "" : " class=\"alt\"").append('>');
						// The first column is a zero-based row number, and odd toggles the "alt"
						// class on every other row.
						buffer.append(rowNum);
						buffer.append("</td>").append('\n');
						for (int col = 0; col < columnCount; col++) {
							String value = null;
							if (row.getValue(col) instanceof byte[]) {
								value = StringUtil.bytesToHexString((byte[]) row.getValue(col), true);
							} else if (row.getValue(col) == null) {
								value = ToolPreference.getNullDisplay(ResultTableViewer.this.session);
							} else {
								value = String.valueOf(row.getValue(col));
							}
							buffer.append("\t\t<td").append(odd ? "" : " class=\"alt\"").append('>');
							buffer.append(HtmlTagFilter.filter(value));
							buffer.append("</td>").append('\n');
						}
						buffer.append("\t</tr>").append('\n');
						odd = !odd;
						rowNum++;
						if (rowNum % 1000 == 0) {
							ResultTableViewer.this.writeText(htmlFile, buffer.toString(), true);
							buffer = new StringBuilder(512);
						}
					}
					writeHtmlFoot(buffer);
					ResultTableViewer.this.writeText(htmlFile, buffer.toString(), true);
				} else if (fileName.toLowerCase().endsWith(".sql")) {
					File txtFile = new File(fileName);
					// The statement prefix, insert into tableName ("c1",...) values (, is built
					// once and repeated for each row; tableName is what the context menu set when
					// it opened.
					columnCount = sqlColumns.length;
					StringBuilder buffer = new StringBuilder();
					buffer.append("insert into ");// 表名
					buffer.append(tableName);
					buffer.append(" (");
					for (int i = 0; i < columnCount; i++) {
						// 列名
						buffer.append('"').append(sqlColumns[i].getName()).append('"');
						if (i != columnCount - 1) {
							buffer.append(',');
						}
					}
					buffer.append(") values (");
					String head = buffer.toString();
					// Writing an empty string without append empties the file before rows are
					// appended.
					ResultTableViewer.this.writeText(txtFile, "", false);
					int rowNum = 0;
					buffer = new StringBuilder();
					while (resultSet.hasNext()) {
						SQLRow row = resultSet.next();
						buffer.append(head);
						for (int col = 0; col < columnCount; col++) {
							String value = null;
							if (row.getValue(col) == null) {
								// A null value stays a null String, and StringBuilder.append
								// writes it as the literal null, giving an SQL NULL; string types
								// are single-quoted.
								value = null;
							} else {
								if (row.getValue(col) instanceof byte[]) {
									value = StringUtil.bytesToHexString((byte[]) row.getValue(col), true);
									if (value == null) {
										value = String.valueOf(value);
									}
								} else {
									value = String.valueOf(row.getValue(col));
								}
								if (SQLUtil.isStringValue(sqlColumns[col].getType())) {
									value = '\'' + SQLUtil.processSingleQuoteOfName(value) + '\'';
								}
							}
							buffer.append(value);
							if (col != columnCount - 1) {
								buffer.append(", ");
							}
						}
						rowNum++;
						buffer.append(");");
						buffer.append(StringUtil.LINE_SEPARATOR);
						if (rowNum % 1000 == 0) {
							ResultTableViewer.this.writeText(txtFile, buffer.toString(), true);
							buffer = new StringBuilder(512);
						}
					}
					ResultTableViewer.this.writeText(txtFile, buffer.toString(), true);
				}
			} finally {
				// The re-executed result set is closed however the export ends.
				resultSet.close();
			}
		}
	}

	/**
	 * 将文本缓冲区内容写入文本文件中
	 * @param file 文件名称
	 * @param text 要写入的文本内容
	 * @param append 是否附加
	 */
	private void writeText(File file, String text, boolean append) {
		// Always UTF-8. Failures are shown in a dialog and swallowed, so later chunks of the same
		// export are still attempted.
		try {
			if (append) {
				FileUtil.writeTextAppend(file, text, "UTF-8");
			} else {
				FileUtil.writeText(file, text, "UTF-8");
			}
		} catch (final Exception e) {
			ExceptionDialog
					.showException(getTable().getShell(), Messages
							.getMessage("tool.action.table_export_action.exportfail"), e);
		}
	}

	/**
	 * One static cached thread pool serves every viewer; each submit builds a new executor around
	 * the given worker.
	 */
	static class ThreadPoolBusyExecutor extends BusyExecutor {
		// 执行器Service 创建一个可根据需要创建新线程的线程连接池
		private static ExecutorService executorService = Executors.newCachedThreadPool();
		// 任务返回线程结果
		private Future<Object> future;
		// 是否异步
		private boolean async;

		/**
		 * 构造函数
		 * @param shell 对话框
		 * @param worker 工作
		 * @param async 是否异步
		 */
		private ThreadPoolBusyExecutor(Shell shell, Notifiable worker, boolean async) {
			super(shell, worker);
			this.async = async;
		}

		public void run() {
			// Asynchronous runs only submit the worker and return, showing the busy cursor
			// briefly; synchronous runs call the inherited run and then block in waitFinish.
			if (async) {
				cancel = false;
				SWTUtility.showBusyCursor(shell);
				// 启动工作线程
				startWorker();
				SWTUtility.showNormalCursor(shell);
			} else {
				super.run();
				waitFinish();
			}
		}

		protected void startWorker() {
			((AbstractNotifiable) worker).reset();
			future = executorService.submit(new Callable<Object>() {
				public Object call() throws Exception {
					worker.run();
					return null;
				}
			});

		}

		/**
		 * Blocks until the submitted task ends; a worker failure is rethrown as a RuntimeException
		 * around its cause, and an interrupt is only printed.
		 */
		private void waitFinish() {
			if (future != null) {
				try {
					future.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					// 工作报错
					throw new RuntimeException(e.getCause());
				}
			}
		}

		/**
		 * 提交
		 * @param shell 对话框
		 * @param worker 工作
		 * @param async 是否异步
		 */
		public static void submit(Shell shell, Notifiable worker, boolean async) {
			ThreadPoolBusyExecutor busyExecutor = new ThreadPoolBusyExecutor(shell, worker, async);

			busyExecutor.run();

		}
	}

	/**
	 * 获取查询结果集的SQL列类型
	 * @return 查询结果集的SQL列类型
	 */
	@Override
	protected SQLColumn[] getColumns() {
		// Requires a result set; the inherited column logic uses it for types and header hints.
		return resultSet.getColumns();
	}

	/**
	 * 获取当前所有显示的元素
	 * @return 当前所有显示的元素,如果无元素，返回一个空数组
	 */
	public Object[] getRawElements() {
		// Reads the elements from the widget items, so the array follows the table's current
		// display order.
		Item[] items = getItems();
		Object[] elements = new Object[items.length];
		for (int i = 0; i < items.length; i++) {
			elements[i] = items[i].getData();
		}
		return elements;
	}

	/**
	 * 获取空显示的String
	 * @return 空显示的String
	 */
	@Override
	protected String getNullDisplay() {
		// Reads the session through sqlEditor, while isNullText below compares with the session
		// cached by setSqlEditor.
		return ToolPreference.getNullDisplay(sqlEditor.getSession());
	}

	/**
	 * 判断文本是否为空文本
	 * @param s 判断字段
	 * @return 文本是否为空文本
	 */
	@Override
	protected boolean isNullText(String s) {
		return StringUtil.equals(s, ToolPreference.getNullDisplay(session));
	}

	/**
	 * 获取是否在列标题显示列的定义信息
	 * @return 是否在列标题显示列的定义信息
	 */
	@Override
	protected boolean showColumnTypeHint() {
		return IsqlPreference.isShowColumnDetailOnHeader();
	}

	/**
	 * 第一行动作
	 */
	class FirstRowAction extends ActionBase {
		/**
		 * 构造函数
		 */
		public FirstRowAction() {
			// 设置图片描述
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.FIRST_PAGE));
			// 设置禁用时的图片描述
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.FIRST_PAGE_DISABLED));
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.first_row"));
		}

		/**
		 * Enabled by resetActionStatus only when the selection is not already on the first row.
		 */
		public void run() {
			// 转到第一行
			firstRow();
		}
	}

	/**
	 * 上一行动作
	 */
	class PreviousRowAction extends ActionBase {
		/**
		 * 构造函数
		 */
		public PreviousRowAction() {
			// 设置图片描述
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.PREVIOUS_PAGE));
			// 设置禁用时的图片描述
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.PREVIOUS_PAGE_DISABLED));
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.previous_row"));
		}

		public void run() {
			// 转到上一行
			previousRow();
		}
	}

	/**
	 * 下一行动作
	 */
	class NextRowAction extends ActionBase {
		/**
		 * 构造函数
		 */
		public NextRowAction() {
			// 设置图片描述
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.NEXT_PAGE));
			// 设置禁用时的图片描述
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.NEXT_PAGE_DISABLED));
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.next_row"));
		}

		/**
		 * resetActionStatus disables this at the last row, so nextRow can step one forward without
		 * its own bound check.
		 */
		public void run() {
			// 转到下一行
			nextRow();
		}
	}

	/**
	 * 最后一行动作
	 */
	class LastRowAction extends ActionBase {
		/**
		 * 构造函数
		 */
		public LastRowAction() {
			// 设置图片描述
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.LAST_PAGE));
			// 设置禁用时的图片描述
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.LAST_PAGE_DISABLED));
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.last_row"));
		}

		public void run() {
			// 转到最后一行
			lastRow();
		}
	}

	/**
	 * 更新动作
	 */
	class UpdateAction extends ActionBase {
		// 更新标识
		private boolean updating = false;

		/**
		 * 构造函数
		 */
		public UpdateAction() {
			// init starts the action in the locked, not-editing state; load calls it again so
			// every load leaves edit mode.
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.edit_resultset"));
			init();
		}

		/**
		 * 初始化
		 */
		public void init() {
			updating = false;
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.LOCK));
			setEnabled(true);
		}

		/**
		 * This updating field belongs to the action and shadows the viewer's flag; setUpdating at
		 * the end copies it to the viewer for paste. Entering edit mode asks updateResultSet, and
		 * a refusal shows a specific message when the result set reports isMpp.
		 */
		public void run() {
			if (!updating) {
				boolean updatable = updateResultSet();
				updating = updatable;
				if (updatable) {
					setImageDescriptor(ImageFactory.getImageDescriptor(Images.LOCK_OPEN));
				} else if (getResultSet() != null && getResultSet().isMpp()) {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("isql.editor.result_tab_item.resultset_cant_update_mpp"));
				} else {
					SimpleMessageDialog.openError(getShell(), Messages
							.getMessage("isql.editor.result_tab_item.resultset_cant_update"));
				}
			} else {
				// An enabled save action means unsaved edits, so the user must choose before edit
				// mode is left.
				if (okAction.isEnabled()) {
					int ret = SimpleMessageDialog.openQuestionConfirm(getShell(), Messages
							.getMessage("isql.editor.result_tab_item.resultset_is_update"));
					// YES saves first, NO discards the edits, and any other result stays
					// in edit mode. A failed save also stays in edit mode.
					if (ret == IDialogConstants.YES_ID) {
						okAction.run();
						if (!okAction.isOk()) {
							return;
						}
					} else if (ret == IDialogConstants.NO_ID) {
						cancelAction.run();
					} else {
						return;
					}
				}
				// Leaving edit mode marks the result set read-only again.
				setUpdatable(false);
				updating = false;
				setImageDescriptor(ImageFactory.getImageDescriptor(Images.LOCK));
			}
			// Add, delete and paste follow updatability after either transition; delete also needs
			// a selected row.
			addRowAction.setEnabled(isUpdatable());
			deleteRowAction.setEnabled(isUpdatable() && getSelectionIndex() != -1);
			pasteAction.setEnabled(isUpdatable());
			setUpdating(updating);
		}
	}

	/**
	 * 添加行动作
	 */
	class AddRowAction extends ActionBase {
		/**
		 * 构造函数
		 */
		public AddRowAction() {
			// 设置图片描述
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.ADD));
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.add_row"));
		}

		public void run() {
			// Selecting the last row right after adding makes the new row visible and gives paste
			// a target.
			addRow();
			// 点击最后一行
			lastRowAction.run();
		}
	}

	/**
	 * 删除行动作
	 */
	class DeleteRowAction extends ActionBase {
		/**
		 * 构造函数
		 */
		public DeleteRowAction() {
			// 设置图片描述
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.DELETE_ROW));
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.delete_select_row"));
		}

		public void run() {
			deleteRows();
		}
	}

	/**
	 * 保存修改动作
	 */
	class OkAction extends ActionBase {
		// 是否保存
		private boolean ok = false;

		/**
		 * 构造函数
		 */
		public OkAction() {
			// 设置图片描述
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.OK));
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.save_modify"));
		}

		public void run() {
			// ok records whether the last save succeeded; UpdateAction checks it and stays in edit
			// mode after a failure, where save and cancel remain enabled.
			try {
				saveUpdate();
				setEnabled(false);
				cancelAction.setEnabled(false);
				ok = true;
			} catch (Exception e) {
				ok = false;
				ExceptionDialog.showException(getShell(), Messages
						.getMessage("isql.editor.result_tab_item.save_fail"), e, false);
			}
		}

		/**
		 * 判断是否保存成功
		 * @return 是否保存成功
		 */
		public boolean isOk() {
			return ok;
		}
	}

	/**
	 * 取消修改动作
	 */
	class CancelAction extends ActionBase {
		/**
		 * 构造函数
		 */
		public CancelAction() {
			// 设置图片描述
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.REVERT));
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.cancle_modify"));
		}

		public void run() {
			// Single-record mode is left first, so the reverted rows are shown in the multi-row
			// table.
			if (toggleRowAction.isChecked()) {
				toggleRowAction.setChecked(false);
				toggleRowAction.run();
			}
			cancelUpdate();
			okAction.setEnabled(false);
			setEnabled(false);
		}
	}

	/**
	 * 下一页动作
	 */
	class NextPageAction extends com.norrolix.tool.action.NextPageAction {
		/**
		 * 构造函数
		 */
		public NextPageAction() {
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.more_record"));
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.FETCH));
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.FETCH_DISABLED));
		}

		/**
		 * Loads one more page synchronously through nextPage.
		 */
		public void run() {
			// 加载下一页
			nextPage();
		}
	}

	/**
	 * 最后一页动作
	 */
	class LastPageAction extends com.norrolix.tool.action.LastPageAction {
		/**
		 * 构造函数
		 */
		public LastPageAction() {
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.all_record"));
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.FETCH_ALL));
			setDisabledImageDescriptor(ImageFactory.getImageDescriptor(Images.FETCH_ALL_DISABLED));
		}

		/**
		 * Loads every remaining row synchronously through lastPage.
		 */
		public void run() {
			// 加载全部记录
			lastPage();
		}
	}

	/**
	 * 停止加载结果集动作
	 */
	class StopLoadResultAction extends StopAction {
		/**
		 * 构造函数
		 */
		public StopLoadResultAction() {
		}

		/**
		 * Asks the load worker to stop and then refreshes the paging actions.
		 */
		public void run() {
			// 触发停止动作
			stop();
		}
	}

	/**
	 * 切换单行行动作表格显示
	 */
	class ToggleRowAction extends ActionBase {
		/**
		 * 构造函数
		 */
		public ToggleRowAction() {
			// Check-box style, so isChecked() reflects which display mode is active.
			super("", IAction.AS_CHECK_BOX);
			// 设置图片描述
			setImageDescriptor(ImageFactory.getImageDescriptor(Images.TOGGLE_ROW));
			setToolTipText(Messages.getMessage("isql.editor.result_tab_item.show_single_record"));
		}

		public void run() {
			// 触发切换单行表格动作
			toggleRow();
		}
	}

	/**
	 * 刷新动作
	 */
	class RefreshAction extends com.norrolix.tool.action.RefreshAction {
		/**
		 * 构造函数
		 */
		public RefreshAction() {
		}

		/**
		 * Delegates to the result tab item, which owns re-running the query.
		 */
		public void run() {
			// 刷新
			doRefresh();
		}
	}

	/**
	 * 加载下一页或全部记录
	 * @param all 是否加载所有记录
	 * @param async 是否异步
	 */
	public void load(boolean all, boolean async) {
		// 加载期间禁用动作
		updateAction.init();
		// Everything except stop is disabled while rows load, and the content-change listener is
		// detached so loading does not enable save or cancel.
		addRowAction.setEnabled(false);
		deleteRowAction.setEnabled(false);
		okAction.setEnabled(false);
		cancelAction.setEnabled(false);
		firstRowAction.setEnabled(false);
		previousRowAction.setEnabled(false);
		nextRowAction.setEnabled(false);
		lastRowAction.setEnabled(false);
		nextPageAction.setEnabled(false);
		lastPageAction.setEnabled(false);
		stopAction.setEnabled(true);
		toggleRowAction.setEnabled(false);
		refreshAction.setEnabled(false);
		pasteAction.setEnabled(false);

		removeContentChangedListener(contentChangedListener);
		// Starts the once-per-second statistics refresh, which stops by itself when loading ends.
		updateStatisticMessage();
		// 始终同步加载
		async = false;
		if (all) {
			loadAll(async);
		} else {
			loadNext(async);
		}
		// load runs the worker synchronously, so the element count and flags here already reflect
		// the finished load.
		int count = getElementCount();
		// SQL查询结果集
		SQLResultSet sqlResultSet = getResultSet();
		// 是否有选中行
		boolean isSelected = getSelectionIndex() != -1;
		// 根据加载结果恢复动作状态
		addRowAction.setEnabled(isUpdatable());
		deleteRowAction.setEnabled(isSelected && isUpdatable());
		nextRowAction.setEnabled(count > 1);
		lastRowAction.setEnabled(count > 1);
		// Another page is offered only while paging is on, rows remain, and no load error
		// occurred; fetching everything is offered while the load has not finished or aborted.
		nextPageAction.setEnabled(hasNext() && !isRuntimeException());
		lastPageAction.setEnabled(!isFinish() && !isRuntimeException());
		stopAction.setEnabled(false);
		// Single-record mode needs a selected row and either loaded rows or the mode already
		// active.
		toggleRowAction.setEnabled(isSelected && (count > 0 || toggleRowAction.isChecked()));
		refreshAction.setEnabled(sqlResultSet != null && sqlResultSet.getSql() != null);
		pasteAction.setEnabled(isUpdatable());
		// After a memory abort, the message names this tab's 1-based position among tabs whose
		// control is a ResultTabItem: for the third such tab, index is 3.
		if (this.isAbort()) {
			int index = 0;
			for (CTabItem tabItem : resultTabItem.resultTabFolder.getItems()) {
				Control control = tabItem.getControl();
				if (control instanceof ResultTabItem) {
					index++;
					if (control == resultTabItem) {
						break;
					}
				}
			}
			SimpleMessageDialog.openError(null, MessageFormat.format(IMessageProcessor.MESSAGE_LOAD_RESULT_TOO_LARGE,
					index));
		}
		addContentChangedListener(contentChangedListener);
	}

	/**
	 * 获取执行的SQL语句
	 * @return 执行的SQL语句
	 */
	public String getExecuteSql() {
		// Empty string when no result set is installed.
		return resultSet != null ? resultSet.getSql() : "";
	}

	/**
	 * 进行刷新
	 */
	public void doRefresh() {
		resultTabItem.refresh();
	}

	/**
	 * 执行SQL对象
	 * @param sql SQL的信息
	 * @return 获取执行异常
	 */
	public Throwable executeSql(final String sql) {
		// Editor actions stay disabled while the query runs; the old result set is closed first so
		// its cursor is released.
		sqlEditor.setActionValid(false);
		SQLResultSet sqlResultSet = getResultSet();
		if (sqlResultSet != null) {
			sqlResultSet.close();
		}
		// 执行结果
		final ExecuteResult executeResult = new ExecuteResult(true);
		AbstractNotifiable worker = new AbstractNotifiable() {
			protected void execute() throws Throwable {
				SessionContext.setCurrentSession(sqlEditor.getSession());
				// JDBC DAO接口
				IJdbcDao jdbcDao = DaoFactory.getDao(IJdbcDao.class);
				LazyResultSetProcessor resultSetProcessor = new LazyResultSetProcessor();
				// 开始时间
				long beginTime = System.nanoTime();
				Object sqlResultSet = jdbcDao.execute(sql, resultSetProcessor);
				executeResult.setElapsedTime(System.nanoTime() - beginTime);
				executeResult.setResult(sqlResultSet);
			}
		};
		BusyExecutor.execute(resultTabItem.getShell(), worker);
		Throwable t = worker.getThrowable();
		// 运行时异常
		if (t != null) {
			sqlEditor.setActionValid(true);
			return t;
		}
		// The SQL is recorded on the new result set so refresh and export-all can re-run it later.
		sqlResultSet = (SQLResultSet) executeResult.getResult();
		// 记录执行的SQL
		sqlResultSet.setSql(sql);
		setResultSet(sqlResultSet, executeResult.getElapsedTime());
		// 移除结果表格视图中旧的元素
		((AbstractTableViewer) getProxy()).remove(getRawElements());
		// Without paging every row is loaded; otherwise only the first page.
		load(!IsqlPreference.isPagedResultSet(), false);
		// 是单行表格显示方式
		if (toggleRowAction.isChecked()) {
			toggleRowAction.setChecked(false);
			toggleRow();
		}
		// 使选定的DataTableViewer可见; 隐藏其他DataTableViewer
		resultTabItem.changeTableViewer(this, false);
		sqlEditor.setActionValid(true);
		return null;
	}

	/**
	 * 切换单行记录和多行记录的显示
	 */
	public void toggleRow() {
		// In single-record mode editing actions are disabled; switching back enables them again
		// according to updatability and selection.
		if (toggleRowAction.isChecked()) {
			toggleRowAction.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.show_mult_record"));
			updateAction.setEnabled(false);
			addRowAction.setEnabled(false);
			deleteRowAction.setEnabled(false);
			resultTabItem.changeTableViewer(this, true);
		} else {
			toggleRowAction.setToolTipText(Messages.getMessage("isql.editor.result_tab_item.show_single_record"));
			resultTabItem.changeTableViewer(this, false);
			updateAction.setEnabled(true);
			addRowAction.setEnabled(isUpdatable());
			deleteRowAction.setEnabled(isUpdatable() && getSelectionIndex() != -1);
			toggleRowAction.setEnabled(getRowCount() > 0);
		}
	}

	/**
	 * 加载所有剩余记录
	 */
	public void lastPage() {
		// Editor actions are disabled for the whole synchronous load of every remaining row.
		sqlEditor.setActionValid(false);
		load(true, true);
		sqlEditor.setActionValid(true);
	}

	/**
	 * 加载结果表格视图下一页
	 */
	public void nextPage() {
		// 执行操作无效
		sqlEditor.setActionValid(false);
		// 加载下一页记录
		load(false, true);
		// Re-enables editor actions once the synchronous page load has returned.
		sqlEditor.setActionValid(true);
	}

	/**
	 * 转到结果表格视图的最后一行
	 */
	public void lastRow() {
		// SQL编辑器执行操作无效
		sqlEditor.setActionValid(false);
		// 最后一行的索引
		int selectionIndex = getElementCount() - 1;
		// 设置表中所选项目
		setSelection(selectionIndex);
		// 滚动使该元素可见
		reveal(getElement(selectionIndex));
		// 设置动作状态
		resetActionStatus();
		// With an empty table the index is -1; editor actions are re-enabled after the action
		// states are reset.
		sqlEditor.setActionValid(true);
	}

	/**
	 * 转到结果表格视图的下一行
	 */
	public void nextRow() {
		sqlEditor.setActionValid(false);
		// Moves from the first selected row; at the last row this action is disabled by
		// resetActionStatus.
		int selectionIndex = getSelectionIndex();
		setSelection(++selectionIndex);
		reveal(getElement(selectionIndex));
		resetActionStatus();
		sqlEditor.setActionValid(true);
	}

	/**
	 * 转到结果表格视图的上一行
	 */
	public void previousRow() {
		sqlEditor.setActionValid(false);
		// Mirrors nextRow; previousRowAction is disabled at row 0.
		int selectionIndex = getSelectionIndex();
		setSelection(--selectionIndex);
		reveal(getElement(selectionIndex));
		resetActionStatus();
		sqlEditor.setActionValid(true);
	}

	/**
	 * 转到结果表格视图的第一行
	 */
	public void firstRow() {
		// Always jumps to index 0.
		sqlEditor.setActionValid(false);
		setSelection(0);
		reveal(getElement(0));
		resetActionStatus();
		sqlEditor.setActionValid(true);
	}

	/**
	 * 停止结果表格加载
	 */
	public void stop() {
		// Stopping is requested asynchronously, so finish may still be false here; with paging on,
		// the next-page action stays available for the rows not yet read.
		stopAction.setEnabled(false);
		stopLoadData();
		nextPageAction.setEnabled(hasNext());
		lastPageAction.setEnabled(!isFinish());
	}
}
