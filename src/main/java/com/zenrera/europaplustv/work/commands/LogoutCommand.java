/*
 * Calls the cloud API logout endpoint and reports success only when the parsed response code is
 * RESPONSE_CODE_OK. On any other code, or on a ResponseErrorException, the server's code and
 * message are kept in mResponseCode and mErrorMessage before the command fails; other errors are
 * only logged.
 */
package com.zenrera.europaplustv.work.commands;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.common.tools.net.ClientException;
import com.zenrera.common.tools.net.HttpException;
import com.zenrera.common.tools.net.NetworkException;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.work.Connection;

import org.json.JSONObject;

public class LogoutCommand extends CommandBase {
	
	private int mResponseCode = 0;
	private String mErrorMessage = null;
	
	public LogoutCommand() {
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		
		try {
			JSONObject response = Connection.getCloudApi().logout();
			ResponseParserObject responseParser = new ResponseParserObject(response);
			mResponseCode = responseParser.getResponseCode();
			
			if (mResponseCode == ResponseParserObject.CONSTANT.RESPONSE_CODE_OK) {
				commandSucceded();
				return;
			} else {
				mErrorMessage = responseParser.getResponseDataString();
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
				// The error code arrives as a string and is parsed to an int; with a null code
				// mResponseCode keeps its previous value.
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
