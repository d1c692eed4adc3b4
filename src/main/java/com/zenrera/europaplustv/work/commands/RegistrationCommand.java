/*
 * Registers a user with login, email and a derived password hash through the cloud API and exposes
 * the outcome through its getters once run has finished. On success it keeps the server message
 * and whether it should be shown; on failure it keeps the server's error text, swapping a
 * duplicate-account message for a localized string. A ResponseErrorException supplies the code and
 * message directly.
 */
package com.zenrera.europaplustv.work.commands;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.common.tools.net.ClientException;
import com.zenrera.common.tools.net.HttpException;
import com.zenrera.common.tools.net.NetworkException;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.Base64;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.work.Connection;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class RegistrationCommand extends CommandBase {
	
	private String mLogin;
	private String mEmail;
	private String mPassword;

	private int mResponseCode = 0;
	private String mErrorMessage = null;
	private String mResultMessage = null;
	/**
	 * True only when the server's display field equals Y, ignoring case; stays false when the
	 * field is absent.
	 */
	private boolean mShouldShowMessage = false;

	public RegistrationCommand(String login, String email, String password) {
		this.mLogin = login;
		this.mEmail = email;
		this.mPassword = password;
	}
	
	public int getResponseCode() {
		return mResponseCode;
	}
	
	public String getErrorMessage() {
		return mErrorMessage;
	}
	
	public String getResultMessage() {
		return mResultMessage;
	}
	
	public boolean shouldShowResultMessage() {
		return mShouldShowMessage;
	}
	
	/**
	 * The password bytes, in the platform default charset, are Base64-encoded, passed through
	 * Utils.getSHA1String and that result through Utils.md5. Returns null when either checked
	 * exception is thrown, and run then sends that null to register as is.
	 */
	public static String encryptPassword(String password) {
		try {
			return Utils.md5(Utils.getSHA1String(Base64.encodeBytes(password.getBytes())));
		} catch (NoSuchAlgorithmException e) {
			Log.e(e);
		} catch (UnsupportedEncodingException e) {
			Log.e(e);
		}
		
		return null;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		
		try {
			String encryptedPassword = encryptPassword(mPassword);
			
			JSONObject response = Connection.getCloudApi().register(mLogin, mEmail, encryptedPassword);
			ResponseParserObject responseParser = new ResponseParserObject(response);
			mResponseCode = responseParser.getResponseCode();
			
			if (mResponseCode == ResponseParserObject.CONSTANT.RESPONSE_CODE_OK) {
				mResultMessage = responseParser.getStringValueFromDataObject("message");
				
				String displayString = responseParser.getStringValueFromDataObject("display");
				
				if (displayString != null)
					mShouldShowMessage = displayString.equalsIgnoreCase("Y");
				
				commandSucceded();
				return;
			} else {
				mErrorMessage = responseParser.getResponseDataString();
				
				// Any error text containing "already exists!" is replaced by the localized
				// register_error_email_already_exists string.
				if (mErrorMessage != null && mErrorMessage.contains("already exists!"))
					mErrorMessage = Connection.getContext().getString(R.string.register_error_email_already_exists);
			}
			
			commandFailed();
			return;
		} catch (HttpException e) {
			Log.e(e);
		} catch (AnswerException e) {
			Log.e(e);
		} catch (ResponseErrorException e) {
			Log.e(e);
			
			String responseCode = e.getErrorCode();
			mErrorMessage = e.getErrorMessage();
			
			if (responseCode != null) {
				// Parsed from the exception's string code; a null code leaves the earlier value in
				// place.
				mResponseCode = Integer.valueOf(responseCode);
			}
		} catch (ClientException e) {
			Log.e(e);
		} catch (NetworkException e) {
			Log.e(e);
		} catch (Exception e) {
			Log.e(e);
		}
		
		commandFailed();
	}

}
