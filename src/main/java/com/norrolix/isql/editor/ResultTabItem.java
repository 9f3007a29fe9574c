/*
 * Builds one result tab. A stack holds three tables: the full result, a filtered copy, and a
 * one-row view that turns the selected row into field/value pairs. Below them is a status bar,
 * itself a stack holding each result table's own status area. init must run after construction to
 * create these widgets. changeTableViewer then chooses which table and status area are on top and
 * tracks the current result or filtered table. FilterAction moves between the full and filtered
 * tables through a filter dialog, and refresh clears the filter and re-runs the SQL. Column
 * comments are read from database metadata on demand and cached by column index.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.table.TableCell;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.persistence.dao.DaoFactory;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.common.persistence.session.SessionContext;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.isql.dao.IColumnDao;
import com.norrolix.isql.dialog.ResultFilterDialog;
import com.norrolix.isql.model.ResultFilter;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.action.ActionBase;
import com.norrolix.tool.action.ViewContentAction;
import com.norrolix.tool.dialog.AbstractViewContentDialog;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.dialog.TableViewContentDialog;
import com.norrolix.tool.dialog.TableViewContentOperator;
import com.norrolix.tool.preference.ToolPreference;
import com.norrolix.tool.resource.image.Images;

import java.sql.ResultSetMetaData;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 执行结果集页签.
 */
public class ResultTabItem extends Composite {

	private static Log log = LogFactory.getLog(ResultTabItem.class);
	
	/** 过滤动作按钮. */
    public FilterAction filterAction = new FilterAction();
	
    /** 父对象. */
	public ResultTabFolder resultTabFolder;
	/** 结果集表格. */
	private ResultTableViewer resultTableViewer;
	/** 一行展示表格. */
	private RowTableViewer rowTableViewer;
	/** 包括结果集表格及一行展示表格. */
	private Composite tableComposite;
	/** 表格切换布局. */
	private StackLayout tableStackLayout;
	/** SQL查询结果集. */
	private SQLResultSet sqlResultSet;
	/** 存放表格列的备注信息. */
	private Map<Integer, String> columnCommentMap = new HashMap<Integer, String>(16);
	/** 过滤结果集表格.  */
	private ResultFilterTableViewer filterTableViewer;
	/** 当前表格. */
	private ResultTableViewer currentTableViewer;
	/** 状态布局的composite. */
	private Composite statusComposite;
	/** 状态布局. */
	private StackLayout statusStackLayout;	
	/** 过滤器对象集合. */
    protected List<ResultFilter> filters;
	
    /**
     * Only records the parent; widgets are created in init, so setFocus, changeTableViewer and the
     * actions need init to have run first.
     */
    public ResultTabItem(ResultTabFolder parent, int style) {
        super(parent, style);
        this.resultTabFolder = parent;
    }
	
	/**
	 * resultId and elapsedTime go only to the main result table, not to the filtered one.
	 */
	public void init(SQLResultSet sqlResultSet, int resultId, long elapsedTime) {
		GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        gridLayout.verticalSpacing = 0;
        setLayout(gridLayout);
        tableComposite = new Composite(this, SWT.NONE);
        // 初始化表格布局
        tableComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        tableStackLayout = new StackLayout();
        tableComposite.setLayout(tableStackLayout);
        // 创建结果集表格
        this.sqlResultSet = sqlResultSet;
		// The main table must exist before RowTableViewer is built, because that constructor reads
		// its columns through resultTableViewer.
		resultTableViewer = new ResultTableViewer(tableComposite, sqlResultSet, resultId, elapsedTime, this);
		resultTableViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		resultTableViewer.setSqlEditor(resultTabFolder.getSqlEditor());
		// 创建一行展示表格
		rowTableViewer = new RowTableViewer(tableComposite);
		rowTableViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// 监听一行展示表格选择改变事件
		rowTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The y of the first selected cell is taken as the result column whose comment is
				// shown in the current table's status.
				Point[] selCells = rowTableViewer.getSelectedCells();
				if(selCells != null && selCells.length > 0){
					int column = selCells[0].y;
					currentTableViewer.showCommentMessage(getCommentMessage(column));
				} else {
					// An empty selection clears the comment message.
					currentTableViewer.showCommentMessage("");
				}
			}
		});
		
		// 创建过滤结果集表格
		filterTableViewer = new ResultFilterTableViewer(tableComposite, sqlResultSet, this);
		filterTableViewer.getTable().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		this.filterTableViewer.setSqlEditor(resultTabFolder.getSqlEditor());
	    Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(GridData.FILL, SWT.BOTTOM, true, false));
        // 创建状态栏布局
        statusComposite = new Composite(this, SWT.NONE);
        gridLayout = new GridLayout(1, false);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        statusComposite.setLayout(gridLayout);
        // 状态栏高度随操作系统不同
        GridData gridData = new GridData(GridData.FILL, SWT.BOTTOM, true, false);
        // OS code 1 gets a 22-pixel status bar and any other value gets 28.
        if(1 == SystemUtil.getOS()) {
            gridData.heightHint = 22;
        } else {
            gridData.heightHint = 28;
        }
        statusComposite.setLayoutData(gridData);
        statusStackLayout = new StackLayout();
        // This replaces the GridLayout set just above, so the status area is laid out only by the
        // stack layout.
        statusComposite.setLayout(statusStackLayout);
        // 状态栏中的数据有两部分,一个是记录总数等信息,一个是过滤表达式.
        resultTableViewer.createStatusComposite(statusComposite);
        // Each table adds its own status area to the stack, and changeTableViewer later brings the
        // matching one to the top.
        filterTableViewer.createStatusComposite(statusComposite);
        // 切换到结果集表格
		changeTableViewer(resultTableViewer, false);
		addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e){
				// When the tab is disposed, both result tables release their files.
				resultTableViewer.freeFiles();
				filterTableViewer.freeFiles();
			}
		});
	}
	
	/**
	 * Takes a zero-based column index; JDBC metadata is one-based, so column 0 reads metadata
	 * index 1. Once computed, a value is cached (even an empty one), so each column is queried at
	 * most once.
	 */
	public String getCommentMessage(int column){
		String comment = columnCommentMap.get(column);
		if(comment == null){
			try {
			    // 查询列的comment
				ResultSetMetaData rsmd = currentTableViewer.resultSet.getResultSet().getMetaData();
				String schName = rsmd.getSchemaName(column + 1);
				String tvName = rsmd.getTableName(column + 1);
				String colName = rsmd.getColumnName(column + 1);
				// If the schema, table or column name is empty, no lookup is made and the comment
				// ends up empty.
				if(StringUtil.isNotEmpty(schName) && StringUtil.isNotEmpty(tvName) && StringUtil.isNotEmpty(colName)){
					// The DAO is obtained after the editor's session is made current in
					// SessionContext.
					SessionContext.setCurrentSession(resultTabFolder.getSqlEditor().getSession());
					IColumnDao colDao = DaoFactory.getDao(IColumnDao.class);
					comment = colDao.getColumnComment(schName, tvName, colName);
				}
			} catch(Exception e) {
			
			}
			// 去除comment中的换行符
			comment = StringUtil.trimToEmpty(comment).replace("\r", "").replace("\n", "");
			// Any failure above leaves comment null, which is stored as an empty string.
			columnCommentMap.put(column, comment);
		}
		return comment;
	}
	
	@Override
	public boolean setFocus() {
		// 焦点给显示着的表格(结果、过滤结果或一行展示)
		return tableStackLayout.topControl.setFocus();
	}
	
	public ResultTableViewer getResultTableViewer() {
		return resultTableViewer;
	}

	public ResultFilterTableViewer getFilterTableViewer() {
		return filterTableViewer;
	}
	
    /**
     * A check-box toolbar action that moves between the full and filtered tables; while a filter
     * is shown, its icon and tooltip switch to the clear-filter form.
     */
    class FilterAction extends ActionBase {
        
        public FilterAction(){
            super("", AS_CHECK_BOX);
            setImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER));
            setToolTipText(Messages.getMessage("isql.editor.result_tab_item.filter"));
        }

        /**
         * 过滤动作.
         */
        public void run() {
        	boolean filterSuccess = false;
        	boolean canceled = false;
            if(isChecked()){
            	// 还未进行过滤时弹出过滤对话框
            	if(filterTableViewer.resultSet == null){
	            	ResultFilterDialog dialog = new ResultFilterDialog(getShell(), ResultTabItem.this.sqlResultSet, filters);
	            	if(dialog.open() == Dialog.OK) {
	            		// Filters are kept on the tab and passed back into the dialog the next
	            		// time it opens.
	            		filters = dialog.getFilters();
	            	} else {
	            		canceled = true;
	            	}
            	}
            	if(!canceled && filters != null){
            		filterTableViewer.filter(filters, false);
            	}
            	// Success is judged only by whether filtering produced a result set, so a cancel
            	// or an empty outcome falls to the reset branch.
            	if(filterTableViewer.resultSet != null) {
            	    filterSuccess = true;
            	}
            } else {
            	filterTableViewer.clear();
            }
            
            if(filterSuccess){
                setToolTipText(Messages.getMessage("isql.editor.result_tab_item.filter_clear"));
                setImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER_CLEAR));
                changeTableViewer(filterTableViewer, false);
            } else {
                // Unchecks the button as well, so a cancelled dialog leaves the action off and the
                // full table shown.
                setChecked(false);
                setImageDescriptor(ImageFactory.getImageDescriptor(Images.FILTER));
                setToolTipText(Messages.getMessage("isql.editor.result_tab_item.filter"));
                changeTableViewer(resultTableViewer, false);
            }
        }
    }	
    
    /** 
     * 切换显示的表格.
     * @param tableViewer 当前的结果集表格
     * @param rowTable 是否切换到一行展示表格
     */
    public void changeTableViewer(ResultTableViewer tableViewer, boolean rowTable) {
        // Row mode only moves the row view to the top of the table stack and leaves
        // currentTableViewer and the status bar as they are.
        if(rowTable) {
            // 切换到一行展现表格
            int selectIndex = tableViewer.getSelectionIndex();
            // -1 means no row is selected; setElement then shows row 0.
            if(selectIndex != -1) {
	            // 保持一行展现表格选择行与结果集表格选择行一致
	            tableViewer.setSelection(selectIndex);
	            tableViewer.reveal(tableViewer.getElement(selectIndex));
            }
            // 设置一行展现表格数据
            rowTableViewer.setElement(tableViewer, selectIndex);
            tableStackLayout.topControl = rowTableViewer.getTable();
            tableComposite.layout();
        } else {
            // 切换到结果集表格或过滤结果集表格
            this.currentTableViewer = tableViewer;
            // 设置工具栏按钮状态
            this.currentTableViewer.resetActionStatus();
            // 状态栏布局
            statusStackLayout.topControl = this.currentTableViewer.statusComposite;
            statusComposite.layout();
            // 表格布局
            tableStackLayout.topControl = tableViewer.getTable();
            tableComposite.layout();
            // 如果一行展现状态正处于显示状态,设置一行展现表格的内容
            if(this.currentTableViewer.toggleRowAction.isChecked()) {
                this.currentTableViewer.toggleRowAction.run();
            }
        }
    }

    /**
     * 刷新结果集表格.
     */
	public void refresh() {
		// 清除过滤表格，过滤按钮复原
		filterAction.setChecked(false);
		// Run with the box unchecked, the action clears the filter table and switches back to the
		// full table before the SQL is executed again.
		filterAction.run();
		// 重新执行结果集表格的SQL
		Throwable t = resultTableViewer.executeSql(resultTableViewer.getExecuteSql());
		// executeSql reports failure by returning a Throwable instead of throwing; it is logged
		// and shown in a dialog.
		if(t != null) {
			log.error(t.getMessage(), t);
			ExceptionDialog.showException(getShell(), t.getMessage(), t);
		}
	}
	
	/**
	 * 加载结果集表格数据.
	 * @param all 是否加载全部的数据
	 * @param async 是否异步加载
	 */
	public void load(boolean all, boolean async){
		resultTableViewer.load(all, async);
	}
	
	/**
	 * 关闭数据库workers.
	 */
	public void stop() {
		resultTableViewer.stop();
		// Stops the workers of the filtered table as well as the full one.
		filterTableViewer.stop();
	}
	/**
	 * 一行展示表格.
	 */
	class RowTableViewer extends CommonTableViewer{
		private IDoubleClickListener doubleClickListener;
		private TableViewContentOperator viewContentOperator;
		private ViewContentAction viewCellAction;
		private SQLColumn[] sqlColumns;
		
		public RowTableViewer(Composite parent) {
			super(parent, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
			setElements(new String[]{
					Messages.getMessage("isql.editor.result_tab_item.the_row"), Messages.getMessage("isql.editor.result_tab_item.field_value")}, new Object[0]);
			// Column metadata is captured once from the full result table, and this table's row
			// number indexes it when a cell is viewed.
			sqlColumns = resultTableViewer.getResultSet().getColumns();
			viewContentOperator = new TableViewContentOperator();
			viewCellAction = new ViewContentAction(Messages.getMessage("isql.editor.result_table_viewer.view"), Messages.getMessage("isql.editor.result_table_viewer.view_data"), viewContentOperator) {
				protected AbstractViewContentDialog createViewContentDialog(){
					return new TableViewContentDialog(getShell(), dialogTitle, operator, editable) {
						protected String getNullStr() {
							return ToolPreference.getNullDisplay(resultTabFolder.getSqlEditor().getSession());
						}
					};
				}
			};
			doubleClickListener = new IDoubleClickListener(){
				public void doubleClick(DoubleClickEvent event){
					TableCell focusCell = getFocusCell();
					// Column 0 holds field names, so only value cells open the viewer.
					if(focusCell != null && focusCell.getColumn() > 0){
						// 没有选中行时一行展示的是第0行
						SQLRow sqlRow = (SQLRow)currentTableViewer.getItem(Math.max(currentTableViewer.getSelectionIndex(), 0)).getData();
						// The read-only viewer opens only when canModify returns false for this
						// row and column.
						if(!canModify(sqlRow, focusCell.getColumn())){
							// 非lob
							viewContentOperator.setSqlColumn(sqlColumns[focusCell.getRow()]);
							viewContentOperator.setData(sqlRow.getValue(focusCell.getRow()));
							viewCellAction.setFont(getTable().getFont());
							viewCellAction.setMaxLobSize(IsqlPreference.getMaxLobSize());
							viewCellAction.setEditable(false);
							viewCellAction.run();
						}
					}
				}
			};
			this.addDoubleClickListener(doubleClickListener);
		}
		
		protected int getColumnStyle(int columnIndex){
			return SWT.LEFT;
		}

		protected int getColumnWidth(int columnIndex) {
			return columnIndex == 0 ? 120 : 240;
		}

		protected Object getColumnText(Object element, int columnIndex) {
			// Each element is an Object[] holding the column name and the cell text.
			return ((Object[])element)[columnIndex];
		}

	    /**
	     * 设置一行展示表格的数据.
	     * @param tableViewer 结果集表格
	     * @param row 行索引
	     */
		public void setElement(CommonTableViewer tableViewer, int row) {
		    // 行索引为-1时默认查看结果集表格的第一行
			if(row == -1) {
				row = 0;
			}
			// One row per result column, e.g. a 5-column result gives a 5x2 array of header text
			// and cell text.
			Object[][] elements = new Object[tableViewer.getColumnCount()][2];
			for(int i = 0; i < tableViewer.getColumnCount(); i++){
				elements[i][0] = tableViewer.getColumn(i).getText();
				try {
					// Any exception while reading a cell, such as row 0 of an empty result, leaves
					// an empty value instead of failing.
					elements[i][1] = tableViewer.getItemText(row, i);
				} catch(Exception e){
					elements[i][1] = "";
				}
			}
			// 设置第一列的列名“当前行数：”
			rowTableViewer.getColumn(0).setText(MessageFormat.format(Messages.getMessage("isql.editor.result_tab_item.the_row"), row+1));
			rowTableViewer.setElements(elements);
		}
	}	
}
