package com.zenrera.common.tools.net;

/**
 * The request could not be built on this side (for example a malformed URL), so nothing was sent.
 */
public class ClientException extends Exception {
	/**
	 * cause is the exception that stopped the request from being built.
	 */
	public ClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
