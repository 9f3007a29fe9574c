/*
 * Collects host, port, user name and password in a two-column form and, on OK, connects a new
 * Session while a busy cursor shows. If the connect fails, the dialog stays open and shows the
 * exception. If it succeeds, the dialog stores the session, closes, and then tells every
 * registered listener sessionOpened. Listeners live in a static copy-on-write list shared by all
 * instances, and closeSession closes a session and tells the same list sessionClosed, so
 * registration outlives any one dialog.
 */
package com.norrolix.tool.dialog;

import com.norrolix.common.gui.dialog.AbstractDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.persistence.session.ISessionListener;
import com.norrolix.common.persistence.session.Session;
import com.norrolix.tool.resource.image.Images;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 连接对话框：输入主机、端口、用户名和口令，确定时打开会话。
 * 连接成功后通知所有会话监听者并关闭；失败时显示错误，对话框保持打开。
 */
public class ConnectDialog extends AbstractDialog {
	// 默认主机
	private static final String DEFAULT_HOST = "LOCALHOST"; //$NON-NLS-1$

	// 默认端口
	private static final String DEFAULT_PORT = "5236"; //$NON-NLS-1$

	// 默认用户名
	private static final String DEFAULT_USER = "SYSDBA"; //$NON-NLS-1$

	// 会话监听者
	private static List<ISessionListener> sessionListeners = new CopyOnWriteArrayList<ISessionListener>();

	private Text hostText;

	private Text portText;

	private Text userText;

	private Text passwordText;

	// 连接成功的会话
	private Session session;

	/**
	 * 构造函数
	 * @param shell 父Shell
	 */
	public ConnectDialog(Shell shell) {
		super(shell);
	}

	/**
	 * 添加会话监听者，会话打开和关闭时得到通知；同一监听者只加一次。
	 * @param listener 监听者
	 */
	public static void addSessionListener(ISessionListener listener) {
		// Duplicates are skipped by an equals check, so a listener added twice is still notified
		// only once per event.
		if (!sessionListeners.contains(listener)) {
			sessionListeners.add(listener);
		}
	}

	/**
	 * 移除会话监听者
	 * @param listener 监听者
	 */
	public static void removeSessionListener(ISessionListener listener) {
		sessionListeners.remove(listener);
	}

	/**
	 * 关闭会话并通知会话监听者
	 * @param session 会话
	 */
	public static void closeSession(Session session) {
		// The session is closed before the listeners hear about it, so they see it already closed.
		session.close();
		for (ISessionListener listener : sessionListeners) {
			listener.sessionClosed(session);
		}
	}

	/**
	 * 获取连接成功的会话
	 * @return 会话，未连接成功时为null
	 */
	public Session getSession() {
		return session;
	}

	protected boolean isModalDialog() {
		return true;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.getMessage("tool.dialog.connect_dialog.title")); //$NON-NLS-1$
		shell.setImage(ImageFactory.getImage(Images.CONNECT));
		shell.setSize(400, 240);
		SWTUtility.centerShell(shell);
	}

	protected Control createDialogArea(Composite parent) {
		Composite rootContainer = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		rootContainer.setLayout(gridLayout);

		// Each createField call adds a label and then a text field, filling one row of the
		// two-column grid. Host, port and user get defaults, and the password starts empty.
		hostText = createField(rootContainer, "tool.dialog.connect_dialog.host", SWT.BORDER, DEFAULT_HOST); //$NON-NLS-1$
		portText = createField(rootContainer, "tool.dialog.connect_dialog.port", SWT.BORDER, DEFAULT_PORT); //$NON-NLS-1$
		userText = createField(rootContainer, "tool.dialog.connect_dialog.user", SWT.BORDER, DEFAULT_USER); //$NON-NLS-1$
		passwordText = createField(rootContainer, "tool.dialog.connect_dialog.password", SWT.BORDER | SWT.PASSWORD, ""); //$NON-NLS-1$ //$NON-NLS-2$
		// Focus goes to the password field, the only field without a default value.
		passwordText.setFocus();
		return rootContainer;
	}

	/**
	 * 创建一行：标签与输入框
	 */
	private Text createField(Composite parent, String labelKey, int style, String value) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.getMessage(labelKey));
		Text text = new Text(parent, style);
		// The text field fills the second column and grows with the dialog's width.
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		text.setText(value);
		return text;
	}

	protected void okPressed() {
		final Session newSession = new Session();
		// The host text also serves as the session name. Host, port and user are trimmed, but the
		// password is sent exactly as typed.
		newSession.setName(hostText.getText().trim());
		newSession.setHost(hostText.getText().trim());
		newSession.setPort(portText.getText().trim());
		newSession.setUserName(userText.getText().trim());
		newSession.setPassword(passwordText.getText());
		// The anonymous Runnable cannot assign a local variable, so the connect error is passed
		// out through a one-element array. showWhile runs the Runnable on the calling thread, so
		// error[0] is already set when it returns.
		final Exception[] error = new Exception[1];
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			public void run() {
				try {
					newSession.connect();
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		if (error[0] != null) {
			ExceptionDialog.showException(getShell(), Messages.getMessage("tool.dialog.connect_dialog.connect_fail"), error[0]); //$NON-NLS-1$
			return;
		}
		// session is set before super.okPressed closes the dialog, so getSession returns it
		// afterwards. Listeners are notified only after the dialog has closed.
		session = newSession;
		super.okPressed();
		for (ISessionListener listener : sessionListeners) {
			listener.sessionOpened(session);
		}
	}
}
