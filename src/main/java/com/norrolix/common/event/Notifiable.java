package com.norrolix.common.event;

/**
 * A task run off the UI thread whose end is polled.
 */
public interface Notifiable {

	/**
	 * Runs the task.
	 */
	void run();

	/**
	 * @return whether the task has ended
	 */
	boolean isDone();
}
