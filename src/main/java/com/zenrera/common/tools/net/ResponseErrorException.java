package com.zenrera.common.tools.net;

/**
 * The server answered a well-formed reply whose "code" reports an error. The code is kept as the
 * text the server sent, for example "300", with a message for the user.
 */
public class ResponseErrorException extends Exception {
	private final String mErrorCode;
	private final String mErrorMessage;

	public ResponseErrorException(String errorCode, String errorMessage) {
		super(errorCode + ": " + errorMessage);
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public String getErrorCode() {
		return mErrorCode;
	}

	public String getErrorcode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
