package com.norrolix.common.event;

/**
 * Base of the tasks: {@link #run()} calls {@link #execute()}, keeps what it throws and marks the task done.
 */
public abstract class AbstractNotifiable implements Notifiable {

	// 是否结束
	protected volatile boolean isDone = false;

	// 执行中的异常
	private volatile Throwable throwable;

	public void run() {
		try {
			execute();
		} catch (Throwable t) {
			throwable = t;
		} finally {
			isDone = true;
		}
	}

	/**
	 * The work of the task; does nothing unless overridden.
	 * @throws Throwable 异常
	 */
	protected void execute() throws Throwable {
	}

	public boolean isDone() {
		return isDone;
	}

	/**
	 * @return what the last run threw, or null
	 */
	public Throwable getThrowable() {
		return throwable;
	}

	/**
	 * Makes the task ready to run again.
	 */
	public void reset() {
		isDone = false;
		throwable = null;
	}
}
