/*
 * Searches artist names matching a query through the cloud API and collects them into an in-memory
 * list; nothing is written to the database. The list is published to mResultList only after
 * parsing ends. A cancel check between the request and parsing reports cancellation instead of
 * success, and every exception is logged and ends in commandFailed.
 */
package com.zenrera.europaplustv.work.commands;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.common.tools.net.ClientException;
import com.zenrera.common.tools.net.HttpException;
import com.zenrera.common.tools.net.NetworkException;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ArtistName;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObjectType;
import com.zenrera.europaplustv.work.Connection;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetArtistsNamesCommand extends CommandBase {
	/**
	 * Stays null until a run succeeds, so callers should read it only after success.
	 */
	private ArrayList<String> mResultList;
	private String mSearchQuery;

	public GetArtistsNamesCommand(String searchQuery) {
		mSearchQuery = searchQuery;
	}

	public ArrayList<String> getResultList() {
		return mResultList;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			JSONObject response = Connection.getCloudApi().searchArtistNames(mSearchQuery);
			ResponseParserObject responseParser = new ResponseParserObject(response);

			// Checked once, after the network call returns and before parsing starts.
			if (isCancelled()) {
				commandCancelled();
				return;
			}

			ArrayList<String> resultList = new ArrayList<String>();

			while (true) {
				ResponseObject responseObject = responseParser.next(ResponseObjectType.ARTIST_NAME);

				if (responseObject == null) {
					break;
				}

				ArtistName artistNameObject = (ArtistName) responseObject;
				resultList.add(artistNameObject.name);
			}

			// Assigned in one step after the loop, so a failure mid-parse leaves the field null
			// rather than partly filled.
			mResultList = resultList;

			commandSucceded();
			return;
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
