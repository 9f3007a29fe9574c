/*
 * Lets the user edit ten query shortcuts, Alt+Shift+0 to Alt+Shift+9, held in the static
 * QueryShortcut.queryShortcutMap under keys 0 to 9. The table is built from the map with one row
 * per key, and only the second column can be edited. Reset blanks every row in the table only, and
 * OK writes all ten rows back into the map.
 */
package com.norrolix.isql.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLRow;
import com.norrolix.isql.model.QueryShortcut;
import com.norrolix.tool.WorkbenchManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class QueryShortcutDialog extends AbstractDialog {

	private CommonTableViewer tableViewer;
	protected Object result;

	public QueryShortcutDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getMessage("isql.dialog.query_shortcut_dialog.set_query_shortcut"));
		WorkbenchManager.setHelp(newShell,"com.norrolix.manager.QueryShortcutDialog");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = (Composite) super.createDialogArea(parent);
		createTableViewer(rootComposite);
		Composite btnComposite = new Composite(rootComposite, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		btnComposite.setLayout(gridLayout);
		btnComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		Button resetButton = new Button(btnComposite, SWT.PUSH);
		resetButton.setText(Messages.getMessage("isql.dialog.query_shortcut_dialog.button.reset"));
		setButtonLayoutData(resetButton);
		resetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Clears column 1 of all ten rows in the table. The map is untouched until OK, so
				// cancelling keeps the old shortcuts.
				for (int i = 0; i < 10; i++) {
					SQLRow row = ((SQLRow) tableViewer.getElement(i));
					row.setValue(1, "");
				}
				tableViewer.refresh();
			}
		});

		return rootComposite;
	}

	private void createTableViewer(Composite parent) {
		tableViewer = new CommonTableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			protected int getColumnWidth(int columnIndex) {
				switch (columnIndex) {
				case 0:
					return 100;
				case 1:
					return 300;
				case 2:
					return 0;
				default:
					return 100;
				}
			}

			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				SQLRow row = (SQLRow) element;
				// Rows are plain string arrays, so column 0 is the key label and column 1 the
				// shortcut text.
				return row.getValue(columnIndex);
			}

			@Override
			protected boolean canModify(Object element, int columnIndex) {
				if (columnIndex == 1)
					return true;
				else
					return false;
			}

			@Override
			protected int getColumnStyle(int columnIndex) {
				return SWT.LEFT;
			}

			@Override
			protected void modify(Object element, int columnIndex, Object newValue) {
				// Writes only column 1 into the row, matching canModify.
				if (columnIndex == 1) {
					SQLRow row = (SQLRow) element;
					row.setValue(columnIndex, newValue);
					super.modify(row, columnIndex, newValue);
					refresh();
				}
			}
		};
		GridData gridData = new GridData(GridData.FILL_BOTH);
		gridData.heightHint = 250;
		tableViewer.getTable().setLayoutData(gridData);
		String[] columnNames = new String[] { Messages.getMessage("isql.dialog.query_shortcut_dialog.tv.shotcut"), Messages.getMessage("isql.dialog.query_shortcut_dialog.tv.procedure") };
		// Exactly ten rows, where row i stands for map key i; for example, row 3 is labelled
		// "Alt+Shift+3".
		SQLRow[] rows = new SQLRow[10];
		for (int i = 0; i < 10; i++) {
			// A missing key gets an empty string, so every row has a non-null column 1 when
			// okPressed calls toString on it.
			if (QueryShortcut.queryShortcutMap.get(i) != null) {
				rows[i] = new SQLRow(new String[] { "Alt+Shift+" + i, QueryShortcut.queryShortcutMap.get(i) });
			}else{
				rows[i] = new SQLRow(new String[] { "Alt+Shift+" + i, "" });
			}
		}
		tableViewer.setElements(columnNames, rows);
	}

	@Override
	protected void okPressed() {
		// Each key 0 to 9 is written, so a cleared row stores an empty string rather than leaving
		// the key absent.
		for (int i = 0; i < 10; i++) {
			if (QueryShortcut.queryShortcutMap.get(i) != null) {
				QueryShortcut.queryShortcutMap.remove(i);
			}
			QueryShortcut.queryShortcutMap.put(i,((SQLRow) tableViewer.getElement(i)).getValue(1).toString());
		}
		super.okPressed();
	}

}
