/*
 * Runs a polled task on a daemon thread while the calling thread waits, with a busy cursor on the
 * shell. run resets both flags, starts the worker through startWorker, then loops until isFinished
 * sees a cancel, the worker thread's end, the task's own isDone or a disposed display. On the
 * display's UI thread the loop keeps dispatching events. The worker thread sets workerEnded and
 * wakes the display, so a sleeping loop returns at once.
 */
package com.norrolix.common.gui.busy;

import com.norrolix.common.event.Notifiable;
import com.norrolix.common.gui.util.SWTUtility;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 忙执行器：在工作线程中运行任务，UI线程在等待期间继续处理事件并显示忙光标，任务结束后返回。
 * 任务的异常由任务自己保存（见AbstractNotifiable.getThrowable）。
 */
public class BusyExecutor {
	// 等待期间定时唤醒UI线程的间隔（毫秒），工作线程结束时没有唤醒也不会久等
	private static final int WAKE_INTERVAL = 100;

	// 工作任务
	public Notifiable worker;
	// 显示
	public Display display;
	// 显示忙光标的窗口
	protected Shell shell;
	// 是否取消等待
	protected boolean cancel = false;
	// 默认工作线程是否已结束
	private volatile boolean workerEnded = false;

	/**
	 * 构造函数
	 * @param shell 显示忙光标的窗口，可为null
	 * @param worker 工作任务
	 */
	public BusyExecutor(Shell shell, Notifiable worker) {
		this.shell = shell;
		this.worker = worker;
		this.display = shell != null && !shell.isDisposed() ? shell.getDisplay() : Display.getDefault();
	}

	/**
	 * 执行任务，任务结束后返回
	 * @param shell 显示忙光标的窗口，可为null
	 * @param worker 工作任务
	 */
	public static void execute(Shell shell, Notifiable worker) {
		new BusyExecutor(shell, worker).run();
	}

	/**
	 * 启动工作线程并等待任务结束，等待期间UI线程继续处理事件
	 */
	public void run() {
		cancel = false;
		workerEnded = false;
		SWTUtility.showBusyCursor(shell);
		try {
			startWorker();
			// Off the display's thread, events cannot be dispatched, so this polls every 10 ms; an
			// interrupt restores the flag and returns before the task ends.
			if (Display.getCurrent() != display) {
				// 不在UI线程时直接等待
				while (!isFinished()) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						return;
					}
				}
				return;
			}
			// Re-arms itself until finished, so display.sleep never blocks longer than
			// WAKE_INTERVAL, even when an overriding startWorker never calls display.wake.
			Runnable waker = new Runnable() {
				public void run() {
					if (!isFinished()) {
						display.timerExec(WAKE_INTERVAL, this);
					}
				}
			};
			display.timerExec(WAKE_INTERVAL, waker);
			while (!isFinished()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			// A delay of -1 cancels the pending timer.
			display.timerExec(-1, waker);
		} finally {
			SWTUtility.showNormalCursor(shell);
		}
	}

	/**
	 * 启动工作线程，子类可重载（例如交给线程池）
	 */
	protected void startWorker() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					worker.run();
				} finally {
					// Set in finally, so a task that throws still ends the wait.
					workerEnded = true;
					if (!display.isDisposed()) {
						display.wake();
					}
				}
			}
		}, "BusyExecutor"); //$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
	}

	private boolean isFinished() {
		return cancel || workerEnded || worker.isDone() || display.isDisposed();
	}
}
