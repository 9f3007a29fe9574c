/*
 * Dialog whose area holds an optional title label above a tab folder filled by the subclass.
 * createDialogArea creates the folder, runs addPages, which calls newPage while the folder exists,
 * then selects the first tab. selectionPageChanged runs for that tab, on each later tab switch and
 * from selectPage, and re-lays out the shown page.
 */
package com.norrolix.common.gui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * 属性对话框：标题下方是多个页签页面。
 * <p>
 * 子类在addPages中用newPage添加页面；显示第一个页面和每次切换页面时调用selectionPageChanged，
 * 子类可在其中创建页面内容。
 */
public abstract class AbstractPropertyDialog extends AbstractDialog {
	// 页签
	private TabFolder tabFolder;

	/**
	 * 构造函数
	 * @param parentShell 父窗口
	 */
	public AbstractPropertyDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * 添加页面
	 */
	protected abstract void addPages();

	/**
	 * 获取页面上方的标题
	 * @return 标题，为null时不显示
	 */
	protected String getSectionTitle() {
		return null;
	}

	/**
	 * 新建一个页面，页面序号按创建顺序
	 * @param title 页签标题
	 * @return 页面的根面板
	 */
	protected Composite newPage(String title) {
		TabItem tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText(title);
		// The page must be a child of the folder for TabItem.setControl; it gets a one-column
		// GridLayout.
		Composite page = new Composite(tabFolder, SWT.NONE);
		page.setLayout(new GridLayout());
		tabItem.setControl(page);
		return page;
	}

	/**
	 * 选择页面
	 * @param index 页面序号
	 */
	public void selectPage(int index) {
		selectionPageChanged(index);
	}

	/**
	 * 页面切换后调用，显示该页面
	 * @param index 页面序号
	 */
	protected void selectionPageChanged(int index) {
		// setSelection does not fire the selection listener, so calling it here cannot recurse.
		if (tabFolder.getSelectionIndex() != index) {
			tabFolder.setSelection(index);
		}
		// getItem throws when index is outside 0 to item count minus one.
		Control page = tabFolder.getItem(index).getControl();
		if (page instanceof Composite) {
			((Composite) page).layout(true, true);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		String sectionTitle = getSectionTitle();
		if (sectionTitle != null) {
			Label titleLabel = new Label(composite, SWT.NONE);
			titleLabel.setText(sectionTitle);
			titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		tabFolder = new TabFolder(composite, SWT.TOP);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Must follow the assignment of tabFolder, since newPage adds items to it.
		addPages();
		tabFolder.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				selectionPageChanged(tabFolder.getSelectionIndex());
			}
		});
		// With no pages nothing is selected and selectionPageChanged is never called here.
		if (tabFolder.getItemCount() > 0) {
			tabFolder.setSelection(0);
			selectionPageChanged(0);
		}
		return composite;
	}
}
