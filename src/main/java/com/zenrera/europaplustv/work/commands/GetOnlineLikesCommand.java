/*
 * Asks the server for the online likes count. When the response code is OK, it parses the response
 * data as an int into mCountLikes, which getCountLikes() returns afterwards. A non-OK code fails
 * without throwing. A data string that is not a number throws NumberFormatException, which the
 * last catch turns into a failure. In both cases mCountLikes keeps its earlier value, 0 on a new
 * instance.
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

public class GetOnlineLikesCommand extends CommandBase {

	private int mCountLikes = 0;

	public int getCountLikes() {
		return mCountLikes;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			JSONObject data = Connection.getCloudApi().getOnlineLikesCount();

			ResponseParserObject parser = new ResponseParserObject(data);
			int code = parser.getResponseCode();
			if (code == ResponseParserObject.CONSTANT.RESPONSE_CODE_OK) {
				mCountLikes = Integer.valueOf(parser.getResponseDataString());
				commandSucceded();
				return;
			}
		} catch (HttpException e) {
			Log.e(e);
		} catch (AnswerException e) {
			Log.e(e);
		} catch (ResponseErrorException e) {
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
