/*
 * Runs the worker on a daemon thread so the UI thread stays free. When the worker returns or
 * throws, after() is queued onto the shell's display thread, unless the display has already been
 * disposed, in which case after() is skipped.
 */
package com.norrolix.isql.executor;

import com.norrolix.common.persistence.session.Session;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 不阻塞界面的SQL执行器：工作线程在后台执行，界面线程继续处理事件，执行结束后在界面线程调用after()。
 */
public class NonBlockingSQLExecutor extends SQLExecutor {

	private Shell shell;

	public NonBlockingSQLExecutor(Shell shell, Session session) {
		super(session);
		this.shell = shell;
	}

	public Shell getShell() {
		return shell;
	}

	@Override
	protected void doExecute() {
		final Display display = shell.getDisplay();
		Thread thread = new Thread("DM_SQL_EXECUTOR") { //$NON-NLS-1$
			@Override
			public void run() {
				try {
					worker.run();
				} finally {
					if (!display.isDisposed()) {
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								after();
							}
						});
					}
				}
			}
		};
		// A daemon thread, so a running statement does not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public ExecuteResult waitForFinish() {
		// after()在工作线程结束以后才被调用，所以这里的结果已经确定
		return worker.getLastResult();
	}
}
