/*
 * Shows one table cell's value in a dialog and, when editable, lets the user type new text, mark
 * it NULL or take it from a file. createDialogArea reads the column and value from the operator
 * and fills the text box through toText. It records what the user did in filePath, the null check
 * box and the changed flag. updateTextState works out from these whether the text box accepts
 * typing. okPressed passes the chosen outcome (NULL, a file path or the edited text) to
 * operator.saveData, and only when something changed.
 */
package com.norrolix.tool.dialog;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.model.SQLColumn;
import com.norrolix.tool.preference.ToolPreference;

import java.sql.SQLException;
import java.sql.Types;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 表格单元格内容对话框：显示一个值（文本或大对象）；可编辑时可改文本、置为NULL或从文件读入，
 * 确定时交给operator.saveData。二进制列的值只能从文件读入或置为NULL。
 */
public class TableViewContentDialog extends AbstractViewContentDialog {
	// 内容文本框
	private Text contentText;

	// 置为NULL
	private Button nullButton;

	// 读入的文件路径，null表示未选文件
	private String filePath;

	// 文本是否可改
	private boolean textEditable;

	// 打开时的文本，空值时为""
	private String originalText = ""; //$NON-NLS-1$

	// 值是否被改过
	private boolean changed;

	/**
	 * 构造函数
	 * @param shell 父Shell
	 * @param title 标题
	 * @param operator 值的来源与去处
	 * @param editable 是否可编辑
	 */
	public TableViewContentDialog(Shell shell, String title, TableViewContentOperator operator, boolean editable) {
		super(shell, title, operator, editable);
	}

	/**
	 * 空值的显示文本，子类可重载
	 * @return 显示文本
	 */
	protected String getNullStr() {
		// Passes a null session; the preference returns the same text for every session.
		return ToolPreference.getNullDisplay(null);
	}

	protected boolean hasCancelButton() {
		return editable;
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		// Three columns: the column label, the text box and the truncation note each span all
		// three, while the editing row holds the null check box, the file path label and the load
		// button side by side.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootContainer.setLayout(gridLayout);

		SQLColumn sqlColumn = operator.getSqlColumn();
		Label columnLabel = new Label(rootContainer, SWT.NONE);
		columnLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		if (sqlColumn != null) {
			// Shows the name, a space and the type name, using an empty type name when it is null.
			columnLabel.setText(sqlColumn.getName() + " " + (sqlColumn.getTypeName() == null ? "" : sqlColumn.getTypeName())); //$NON-NLS-1$ //$NON-NLS-2$
		}

		contentText = new Text(rootContainer, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		contentText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		if (font != null) {
			contentText.setFont(font);
		}
		Object data = operator.getData();
		boolean[] truncated = new boolean[1];
		boolean readable = true;
		// For a NULL value originalText stays empty, so unchecking the null box later shows an
		// empty text rather than the null marker.
		if (data == null) {
			contentText.setText(getNullStr());
		} else {
			try {
				// truncated[0] is set by toText and read further down to show the truncation note
				// and to keep the text read-only.
				originalText = toText(data, truncated);
			} catch (SQLException e) {
				// A value that cannot be read shows the error text instead, and readable set to
				// false keeps it from being edited.
				originalText = e.getMessage() == null ? e.toString() : e.getMessage();
				readable = false;
			}
			contentText.setText(originalText);
		}
		// Added after the initial setText so that filling the box does not count as a change; the
		// later setText calls from the null box do fire it.
		contentText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				changed = true;
			}
		});
		if (truncated[0]) {
			Label truncatedLabel = new Label(rootContainer, SWT.NONE);
			truncatedLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
			truncatedLabel.setText(Messages.getMessage("tool.dialog.view_content_dialog.truncated", new Object[] { maxLobSize })); //$NON-NLS-1$
		}
		// Typing is allowed only when the dialog is editable, the value was read without error and
		// in full, and the column is not binary; binary values can change only through NULL or a
		// file.
		textEditable = editable && readable && !truncated[0] && !isBinary(sqlColumn);

		if (editable) {
			nullButton = new Button(rootContainer, SWT.CHECK);
			nullButton.setText(Messages.getMessage("tool.dialog.view_content_dialog.set_null")); //$NON-NLS-1$
			nullButton.setSelection(data == null);
			// NULL can be chosen only when the column allows it or no column is known.
			nullButton.setEnabled(sqlColumn == null || sqlColumn.isAllowNull());
			nullButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Unchecking restores the text read at open time, so edits typed before
					// checking the box are lost.
					contentText.setText(nullButton.getSelection() ? getNullStr() : originalText);
					changed = true;
					updateTextState();
				}
			});

			final Label fileLabel = new Label(rootContainer, SWT.NONE);
			fileLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			Button fileButton = new Button(rootContainer, SWT.PUSH);
			fileButton.setText(Messages.getMessage("tool.dialog.view_content_dialog.load_file")); //$NON-NLS-1$
			fileButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
					String path = fileDialog.open();
					if (path != null) {
						// A cancelled file dialog returns null and changes nothing; once set,
						// filePath is never cleared, so the text box stays read-only for the rest
						// of the dialog.
						filePath = path;
						fileLabel.setText(path);
						// Choosing a file replaces any earlier NULL choice.
						nullButton.setSelection(false);
						changed = true;
						updateTextState();
					}
				}
			});
		}
		// Sets the starting state; without it the text box would stay editable despite truncation,
		// read errors, a binary type or an initial NULL.
		updateTextState();
		return rootContainer;
	}

	/**
	 * 文本只在可改、未置NULL且未选文件时可编辑
	 */
	private void updateTextState() {
		// nullButton exists only in an editable dialog.
		boolean setNull = nullButton != null && nullButton.getSelection();
		contentText.setEditable(textEditable && !setNull && filePath == null);
	}

	/**
	 * 列是否为二进制类型
	 */
	private boolean isBinary(SQLColumn sqlColumn) {
		// Without a column the value is treated as text.
		if (sqlColumn == null) {
			return false;
		}
		int type = sqlColumn.getType();
		if (type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB) {
			return true;
		}
		// Otherwise checks the upper-cased type name: "varbinary" becomes "VARBINARY" and contains
		// "BINARY", while "IMAGE" must match the whole name.
		String typeName = sqlColumn.getTypeName() == null ? "" : sqlColumn.getTypeName().toUpperCase(); //$NON-NLS-1$
		return typeName.contains("BLOB") || typeName.contains("BINARY") || typeName.equals("IMAGE"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	protected void okPressed() {
		// nullButton is non-null here because it is created whenever editable is true.
		if (editable && changed) {
			boolean setNull = nullButton.getSelection();
			// NULL takes precedence over a chosen file: with both, setNull is true, fileWay is
			// false and the current text is passed along.
			boolean fileWay = !setNull && filePath != null;
			operator.saveData(fileWay ? filePath : contentText.getText(), setNull, fileWay, isBinary(operator.getSqlColumn()));
		}
		super.okPressed();
	}
}
