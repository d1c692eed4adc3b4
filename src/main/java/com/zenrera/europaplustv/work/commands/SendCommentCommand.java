/*
 * Posts a comment on one object through the cloud API and succeeds only on an OK response code.
 * The object type maps 1 to clip, 2 to news and 3 to artists; 0 or any other value sends a null
 * type. A non-OK answer keeps the response data string as mErrorMessage, and a
 * ResponseErrorException is also passed to the inherited handler; other errors are only logged
 * before the command fails.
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

public class SendCommentCommand extends CommandBase {
	
	private long mObjectId;
	private int mObjectType; // 0 - none; 1 - clip; 2 - news; 3 - artist;
	private String mComment;
	
	private int mResponseCode = 0;
	private String mErrorMessage = null;
	
	public SendCommentCommand(long objectId, int objectType, String comment) {
		this.mObjectId = objectId;
		this.mObjectType = objectType;
		this.mComment = comment;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		String objectType = null;

		try {
			switch (mObjectType) {
				case 1:
					objectType = "clip";
					break;
	
				case 2:
					objectType = "news";
					break;
	
				case 3:
					objectType = "artists";
					break;
	
				case 0:
				default:
					objectType = null;
					break;
			}
			
			// Argument order here is type, id, comment, whereas the like call takes the id first.
			JSONObject response = Connection.getCloudApi().sendComment(objectType, mObjectId, mComment);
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
