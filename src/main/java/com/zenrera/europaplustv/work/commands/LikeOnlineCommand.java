/*
 * Calls the cloud API's likeOnline endpoint and, on an OK answer, parses the response data string
 * as the like count that getCountLikes returns; any other code or any exception fails the command.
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

public class LikeOnlineCommand extends CommandBase {

	/**
	 * Stays 0 unless the call succeeds with a numeric answer.
	 */
	private int mCountLikes = 0;

	public LikeOnlineCommand() {
	}
	
	public int getCountLikes() {
		return mCountLikes;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		
		try {
			JSONObject response = Connection.getCloudApi().likeOnline();
			ResponseParserObject responseParser = new ResponseParserObject(response);
			
			int responseCode = responseParser.getResponseCode();
			
			if (responseCode == ResponseParserObject.CONSTANT.RESPONSE_CODE_OK) {
				// A non-numeric answer throws NumberFormatException, which the generic handler
				// below logs before the command fails.
				mCountLikes = Integer.valueOf(responseParser.getResponseDataString());
				
				commandSucceded();
				return;
			}
			
			// A non-OK response code fails without reading the data.
			commandFailed();
			return;
		} catch (HttpException e) {
			Log.e(e);
		} catch (AnswerException e) {
			Log.e(e);
		} catch (ResponseErrorException e) {
			handleResponseErrorException(e);
			Log.e(e);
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
