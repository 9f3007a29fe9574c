/*
 * Runs the executor's worker on a pool thread and then wakes the display even if the worker
 * throws, so a UI thread sleeping in its event loop resumes.
 */
package com.norrolix.isql.editor;

import java.util.concurrent.Callable;

class ThreadPoolBusyTask implements Callable<Object> {
	final ResultTableViewer.ThreadPoolBusyExecutor executor;
	ThreadPoolBusyTask(ResultTableViewer.ThreadPoolBusyExecutor executor){
		this.executor = executor;
	}

	@Override
	public Object call() throws Exception {
		try {
			executor.worker.run();
		} finally {
			executor.display.wake();
		}
		return null;
	}
	
}
