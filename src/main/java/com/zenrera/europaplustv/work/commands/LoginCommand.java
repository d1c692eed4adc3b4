/*
 * Performs one sign-in request on the thread that calls run(). It sends the e-mail with the
 * password passed through RegistrationCommand.encryptPassword, then either keeps the session token
 * and reports success or keeps an error message and reports failure. Callers read getToken and
 * getErrorMessage once the command has reported, and either one can stay null.
 */
package com.zenrera.europaplustv.work.commands;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.work.Connection;

import org.json.JSONObject;

/**
 * Signs in with e-mail and password (register/auth; the password hashed as RegistrationCommand
 * sends it) and reads the session token the server issues.
 */
public class LoginCommand extends CommandBase {

	private String mEmail;
	private String mPassword;

	private String mToken = null;
	private String mErrorMessage = null;

	public LoginCommand(String email, String password) {
		this.mEmail = email;
		this.mPassword = password;
	}

	public String getToken() {
		return mToken;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	public void run() {
		// Lowers the priority of the running thread itself, and nothing here raises it again
		// afterwards.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			JSONObject response = Connection.getCloudApi().login(mEmail, RegistrationCommand.encryptPassword(mPassword));
			ResponseParserObject responseParser = new ResponseParserObject(response);

			if (checkResponseCode(responseParser.getResponseCode())) {
				mToken = responseParser.getSessionId();
				// A good response code with no session id falls through to commandFailed, and the
				// error message stays null.
				if (mToken != null) {
					commandSucceded();
					return;
				}
			} else {
				mErrorMessage = responseParser.getResponseDataString();
			}
		} catch (ResponseErrorException e) {
			Log.e(e);
			handleResponseErrorException(e);
			mErrorMessage = e.getErrorMessage();
		} catch (Exception e) {
			// Any other failure is only logged, so the caller sees a failure with a null message.
			Log.e(e);
		}

		commandFailed();
	}
}
