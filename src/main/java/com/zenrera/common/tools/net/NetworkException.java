package com.zenrera.common.tools.net;

/**
 * The exchange with the server failed on the way: no connection, a time-out or a broken read.
 */
public class NetworkException extends Exception {
	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
