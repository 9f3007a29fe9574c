package com.norrolix.common.util;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Starts an external program; the call returns once it runs, without waiting for it to end.
 */
public class ProcessCallable implements Callable<Process> {

	private final List<String> command;

	private final File directory;

	private final Map<String, String> environment;

	/**
	 * @param command 程序及其参数
	 * @param directory 工作目录，null 为当前目录
	 * @param environment 追加的环境变量，可为 null
	 */
	public ProcessCallable(List<String> command, File directory, Map<String, String> environment) {
		this.command = command;
		this.directory = directory;
		this.environment = environment;
	}

	/**
	 * @return the started process
	 * @throws Exception when the program cannot be started
	 */
	public Process call() throws Exception {
		ProcessBuilder builder = new ProcessBuilder(command);
		builder.directory(directory);
		if (environment != null) {
			builder.environment().putAll(environment);
		}
		builder.redirectErrorStream(true);
		builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		return builder.start();
	}
}
