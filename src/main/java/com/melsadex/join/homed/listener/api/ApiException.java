package com.melsadex.join.homed.listener.api;

/**
 * A response that arrived and parsed but whose ret is not 0: the code and message the server
 * gave.
 */
public class ApiException extends Exception {

	private final int errorCode;

	public ApiException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
