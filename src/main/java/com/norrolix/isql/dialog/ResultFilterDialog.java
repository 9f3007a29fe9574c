/*
 * Modal dialog for editing a list of result filters. createDialogArea builds one three-widget row
 * for each incoming filter, or one blank row if there are none, and the Add button appends more
 * rows. The three parallel widget lists keep row i at index i. okPressed turns every row that has
 * a column into a new ResultFilter and replaces the filters field, which getFilters then returns.
 * It returns null when no row has a column.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLResultSet;
import com.norrolix.isql.model.ResultFilter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 结果集过滤对话框：每行一个条件(列、比较运算符、值)，各条件以AND连接。
 */
public class ResultFilterDialog extends AbstractDialog {

	/**
	 * IS NULL and IS NOT NULL need no value. ResultFilterTableViewer.filter binds no placeholder
	 * for any operator containing NULL.
	 */
	private static final String[] OPERATORS = { "=", "<>", ">", ">=", "<", "<=", "LIKE", "NOT LIKE", "IS NULL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"IS NOT NULL" }; //$NON-NLS-1$

	private SQLResultSet sqlResultSet;
	private List<ResultFilter> filters;
	private Composite conditionComposite;
	/**
	 * These are parallel lists: index i of each holds the column, operator and value widget of row
	 * i. Only addCondition adds to them, and it adds to all three, so their sizes stay equal.
	 */
	private final List<Combo> columnCombos = new ArrayList<Combo>();
	private final List<Combo> operatorCombos = new ArrayList<Combo>();
	private final List<Text> valueTexts = new ArrayList<Text>();

	public ResultFilterDialog(Shell shell, SQLResultSet sqlResultSet, List<ResultFilter> filters) {
		super(shell);
		this.sqlResultSet = sqlResultSet;
		// The caller's list is only read here. okPressed assigns a new list rather than changing
		// this one.
		this.filters = filters;
	}

	@Override
	protected boolean isModalDialog() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("isql.dialog.result_filter_dialog.title")); //$NON-NLS-1$
		shell.setSize(560, 300);
		SWTUtility.centerShell(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));
		conditionComposite = new Composite(composite, SWT.NONE);
		// Three grid columns, so each condition's column combo, operator combo and value text fill
		// exactly one row.
		conditionComposite.setLayout(new GridLayout(3, false));
		conditionComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		if (filters != null) {
			for (ResultFilter filter : filters) {
				addCondition(filter);
			}
		}
		// When there are no incoming filters (null or empty), one blank row is shown, so the
		// dialog never opens without a row.
		if (columnCombos.isEmpty()) {
			addCondition(null);
		}
		Button addButton = new Button(composite, SWT.PUSH);
		addButton.setText(Messages.getMessage("isql.dialog.result_filter_dialog.add")); //$NON-NLS-1$
		addButton.addListener(SWT.Selection, e -> {
			addCondition(null);
			// layout() is needed to position widgets that are created after the dialog is already
			// showing.
			conditionComposite.layout();
		});
		return composite;
	}

	private void addCondition(ResultFilter filter) {
		Combo columnCombo = new Combo(conditionComposite, SWT.READ_ONLY);
		// The combo is read-only, so the column is either one of the result set's column names or
		// empty text when nothing is chosen.
		columnCombo.setItems(sqlResultSet.getColumnNames());
		Combo operatorCombo = new Combo(conditionComposite, SWT.READ_ONLY);
		operatorCombo.setItems(OPERATORS);
		// A new row starts with "=", the first operator.
		operatorCombo.select(0);
		Text valueText = new Text(conditionComposite, SWT.BORDER);
		valueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (filter != null) {
			// On a read-only Combo, setText only takes effect for text that is among its items. A
			// saved column that is not in the result set leaves the combo empty, and okPressed
			// then drops that row.
			columnCombo.setText(filter.getColumnName());
			operatorCombo.setText(filter.getOperator());
			// A null value is shown as empty text.
			valueText.setText(filter.getValue() == null ? "" : filter.getValue()); //$NON-NLS-1$
		}
		columnCombos.add(columnCombo);
		operatorCombos.add(operatorCombo);
		valueTexts.add(valueText);
	}

	@Override
	protected void okPressed() {
		filters = new ArrayList<ResultFilter>();
		for (int i = 0; i < columnCombos.size(); i++) {
			// Rows without a column are skipped, including an untouched blank row.
			if (columnCombos.get(i).getText().isEmpty()) {
				continue;
			}
			ResultFilter filter = new ResultFilter();
			filter.setColumnName(columnCombos.get(i).getText());
			filter.setOperator(operatorCombos.get(i).getText());
			filter.setValue(valueTexts.get(i).getText());
			filters.add(filter);
		}
		// When no row was usable, the result is null rather than an empty list.
		if (filters.isEmpty()) {
			filters = null;
		}
		// Called last, so the filters are in place before the dialog closes.
		super.okPressed();
	}

	/**
	 * 取得过滤条件，没有条件时为null
	 */
	public List<ResultFilter> getFilters() {
		return filters;
	}
}
