/*
 * Base for resizable JFace dialogs with an OK button and an optional Cancel. create rebuilds the
 * modal bits from isModalDialog just before the shell is made, then calls afterCreate once the
 * controls exist. configureShell records the shell size before any subclass override changes it,
 * and getInitialSize then prefers a size set there over the computed default.
 */
package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * 对话框基类。
 * <p>
 * 子类可重载：isModalDialog（是否模态，默认否）、hasCancelButton（是否有取消按钮，默认有）、
 * afterCreate（控件创建完成、窗口显示之前调用）。在configureShell中设置的窗口大小作为初始大小。
 */
public abstract class AbstractDialog extends TrayDialog {
	// configureShell之前窗口的大小，用来判断子类是否设置了窗口大小
	private Point defaultShellSize;

	/**
	 * 构造函数
	 * @param parentShell 父窗口，可为null
	 */
	public AbstractDialog(Shell parentShell) {
		this(parentShell, SWT.NONE);
	}

	/**
	 * 构造函数
	 * @param parentShell 父窗口，可为null
	 * @param style 附加的窗口样式，与对话框默认样式合并
	 */
	public AbstractDialog(Shell parentShell, int style) {
		super(parentShell);
		// Modality given here is dropped, since create sets it from isModalDialog.
		setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | style);
	}

	/**
	 * 是否模态对话框，子类可重载
	 * @return 是否模态
	 */
	protected boolean isModalDialog() {
		return false;
	}

	/**
	 * 是否显示取消按钮，子类可重载
	 * @return 是否显示取消按钮
	 */
	protected boolean hasCancelButton() {
		return true;
	}

	/**
	 * 控件创建完成后、窗口显示之前调用，子类可重载
	 */
	protected void afterCreate() {
	}

	/**
	 * 获取确定按钮
	 * @return 确定按钮，按钮栏未创建时为null
	 */
	public Button getOkButton() {
		return getButton(IDialogConstants.OK_ID);
	}

	@Override
	public void create() {
		// 模态按isModalDialog决定，子类在构造函数里设置的样式保留
		int style = getShellStyle() & ~(SWT.APPLICATION_MODAL | SWT.PRIMARY_MODAL | SWT.SYSTEM_MODAL);
		if (isModalDialog()) {
			style |= SWT.APPLICATION_MODAL;
		}
		setShellStyle(style);
		super.create();
		// Runs after the shell and all controls exist; open shows the shell afterwards.
		afterCreate();
	}

	@Override
	protected void configureShell(Shell newShell) {
		// Recorded before super and before any code a subclass runs after its super call, so a
		// setSize there makes the sizes differ.
		defaultShellSize = newShell.getSize();
		super.configureShell(newShell);
	}

	@Override
	protected Point getInitialSize() {
		Point size = getShell().getSize();
		// 子类在configureShell中设置过大小时使用该大小
		if (defaultShellSize != null && !size.equals(defaultShellSize)) {
			return size;
		}
		return super.getInitialSize();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		// OK is the default button; Cancel is added only when hasCancelButton is true.
		if (hasCancelButton()) {
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
	}
}
