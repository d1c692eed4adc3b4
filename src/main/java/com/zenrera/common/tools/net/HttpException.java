package com.zenrera.common.tools.net;

/**
 * The server answered with an HTTP status outside 2xx. Both code getters return that status as
 * text, for example "404".
 */
public class HttpException extends Exception {
	private final int mStatusCode;

	public HttpException(int statusCode, String message) {
		super(message);
		mStatusCode = statusCode;
	}

	public String getErrorCode() {
		return String.valueOf(mStatusCode);
	}

	/**
	 * Same value as getErrorCode(), under the spelling that AnswerException and
	 * ResponseErrorException also use.
	 */
	public String getErrorcode() {
		return getErrorCode();
	}
}
