package com.norrolix.common.service;

/**
 * Unchecked failure of a service; also thrown to abort a running task.
 */
public class ServiceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceException() {
		super();
	}

	public ServiceException(Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
