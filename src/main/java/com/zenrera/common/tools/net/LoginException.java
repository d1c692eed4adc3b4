package com.zenrera.common.tools.net;

/**
 * The server refused the request's credentials (HTTP 401).
 */
public class LoginException extends HttpException {
	public LoginException(String message) {
		// Always status 401, so both code getters return "401".
		super(401, message);
	}
}
