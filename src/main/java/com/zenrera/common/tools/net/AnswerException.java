package com.zenrera.common.tools.net;

/**
 * The server answered, but the answer could not be read (bad JSON, bad date and so on). It carries
 * no error code of its own, so getErrorcode() is null.
 */
public class AnswerException extends Exception {
	public AnswerException(String message) {
		super(message);
	}

	public AnswerException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Always null, so code that reads codes from all the net exceptions shows none for this one.
	 */
	public String getErrorcode() {
		return null;
	}
}
