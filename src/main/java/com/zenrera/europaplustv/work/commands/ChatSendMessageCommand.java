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

/**
 * Sends one message to the online chat: target 2 puts it on the TV screen, any other target on
 * the wall. A refusal keeps the server code as the error (300 not authorised, 600 message limit).
 */
public class ChatSendMessageCommand extends CommandBase {

	private String mMessage;
	private String mAuthor;
	private int mTarget;

	private int mResponseCode = 0;
	private String mErrorMessage = null;

	public ChatSendMessageCommand(String message, String author, int target) {
		this.mMessage = message;
		this.mAuthor = author;
		this.mTarget = target;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			JSONObject response = Connection.getCloudApi().chatSendMessage(mMessage, mAuthor, mTarget);
			ResponseParserObject responseParser = new ResponseParserObject(response);
			mResponseCode = responseParser.getResponseCode();

			if (mResponseCode == ResponseParserObject.CONSTANT.RESPONSE_CODE_OK) {
				commandSucceded();
				return;
			} else {
				mErrorMessage = responseParser.getResponseDataString();
				createError(mResponseCode, mErrorMessage);
			}

			commandFailed();
			return;
		} catch (HttpException e) {
			Log.e(e);
		} catch (AnswerException e) {
			Log.e(e);
		} catch (ResponseErrorException e) {
			Log.e(e);
			handleResponseErrorException(e);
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
