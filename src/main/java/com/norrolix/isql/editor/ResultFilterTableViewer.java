/*
 * Result table showing only the rows of another result set that meet a list of conditions. filter
 * builds a WHERE clause with one ? per value and wraps the source SQL as a subquery. It runs the
 * query on the editor's session through BusyExecutor while the editor's actions are disabled, then
 * replaces the table's contents with the new result. clear closes and drops the current result and
 * removes the shown rows; filter calls it before loading.
 */
package com.norrolix.isql.editor;

import com.norrolix.common.event.AbstractNotifiable;
import com.norrolix.common.gui.busy.BusyExecutor;
import com.norrolix.common.persistence.jdbc.LazyResultSetProcessor;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.isql.model.ResultFilter;
import com.norrolix.isql.preference.IsqlPreference;
import com.norrolix.tool.dialog.ExceptionDialog;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.eclipse.jface.viewers.AbstractTableViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * 过滤结果集表格：以过滤条件重新查询原结果集的SQL，只显示符合条件的行。
 */
public class ResultFilterTableViewer extends ResultTableViewer {

	private SQLResultSet sourceResultSet; // 被过滤的结果集

	public ResultFilterTableViewer(Composite parent, SQLResultSet sqlResultSet, ResultTabItem resultTabItem) {
		super(parent, null, 0, 0, resultTabItem);
		this.sourceResultSet = sqlResultSet;
	}

	/**
	 * 过滤结果不能编辑
	 */
	@Override
	protected boolean showUpdateAction() {
		return false;
	}

	/**
	 * 按过滤条件(AND连接)查询，比较值作为参数
	 * 
	 * @param filters
	 *            过滤条件
	 * @param all
	 *            是否一次取出全部记录
	 */
	public void filter(List<ResultFilter> filters, boolean all) {
		StringBuilder where = new StringBuilder();
		final List<Object> values = new ArrayList<Object>();
		// filters must not be null, and must be non-empty for the WHERE clause to be valid SQL.
		for (ResultFilter filter : filters) {
			// Conditions after the first are joined with AND. Each column name is wrapped in
			// double quotes with any inner quote doubled, so a column named a"b becomes "a""b".
			if (where.length() > 0) {
				where.append(" AND "); //$NON-NLS-1$
			}
			where.append('"').append(filter.getColumnName().replace("\"", "\"\"")).append("\" ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append(filter.getOperator());
			// IS NULL and IS NOT NULL get no placeholder, and their value is not bound.
			if (!filter.getOperator().toUpperCase().contains("NULL")) { //$NON-NLS-1$
				where.append(" ?"); //$NON-NLS-1$
				// Values are bound as the strings entered in the dialog, in the same order as the
				// placeholders.
				values.add(filter.getValue());
			}
		}
		// Example: with source SQL SELECT * FROM EMP and one condition SAL >, this gives SELECT *
		// FROM (SELECT * FROM EMP) T WHERE "SAL" > ?.
		final String sql = "SELECT * FROM (" + sourceResultSet.getSql() + ") T WHERE " + where; //$NON-NLS-1$ //$NON-NLS-2$
		// One-element arrays let the anonymous worker pass its results back, because it can only
		// capture effectively final locals.
		final SQLResultSet[] filtered = new SQLResultSet[1];
		final long[] elapsedTime = new long[1];
		// Actions stay disabled while the query runs. They are turned back on whether it succeeds
		// or fails.
		sqlEditor.setActionValid(false);
		AbstractNotifiable worker = new AbstractNotifiable() {
			protected void execute() throws Throwable {
				PreparedStatement statement = sqlEditor.getSession().getConnection().prepareStatement(sql);
				for (int i = 0; i < values.size(); i++) {
					statement.setObject(i + 1, values.get(i));
				}
				// Timing starts after binding and covers both executing the query and processing
				// the result.
				long beginTime = System.nanoTime();
				filtered[0] = new LazyResultSetProcessor().process(statement.executeQuery());
				elapsedTime[0] = System.nanoTime() - beginTime;
			}
		};
		// Any failure in the worker is read back from getThrowable afterwards.
		BusyExecutor.execute(getTable().getShell(), worker);
		sqlEditor.setActionValid(true);
		if (worker.getThrowable() != null) {
			ExceptionDialog.showException(getTable().getShell(), worker.getThrowable().getMessage(), worker.getThrowable());
			return;
		}
		// 导出全部、刷新时重新执行原结果集的SQL
		filtered[0].setSql(sourceResultSet.getSql());
		// The previous result is closed before the new one is set.
		clear();
		setResultSet(filtered[0], elapsedTime[0]);
		// Loads all rows when the caller asks for all or when paging is off.
		load(all || !IsqlPreference.isPagedResultSet(), false);
		// 状态栏显示带值的过滤表达式
		String text = where.toString();
		for (Object value : values) {
			// For display only, each ? is replaced in order by its quoted value; "SAL" > ? with
			// value 1000 shows as "SAL" > '1000'. quoteReplacement keeps any $ and \ in a value
			// literal.
			text = text.replaceFirst(" \\?", Matcher.quoteReplacement(" '" + value + "'")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		showCommentMessage(text);
	}

	/**
	 * 清除过滤结果
	 */
	public void clear() {
		if (resultSet != null) {
			resultSet.close();
			resultSet = null;
		}
		((AbstractTableViewer) getProxy()).remove(getRawElements());
	}
}
