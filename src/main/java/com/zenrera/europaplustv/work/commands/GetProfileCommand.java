/*
 * Loads the user's profile from the server. On an OK response with a parsed profile, it keeps the
 * object for getProfile() and copies name, avatar URL, social id, gender and age into Prefs before
 * succeeding. An OK response without a profile, a non-OK code or any exception ends in
 * commandFailed(), and Prefs is written only on success.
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
import com.zenrera.europaplustv.work.Prefs;

import org.json.JSONObject;

public class GetProfileCommand extends CommandBase {

	private ResponseParserObject.ProfileInfo mProfile;
	/**
	 * The last response code read from the server. It stays 0 when the call throws before a
	 * response is parsed.
	 */
	private int mResponseCode = 0;
	private String mErrorMessage = null;

	public ResponseParserObject.ProfileInfo getProfile() {
		return mProfile;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			JSONObject data = Connection.getCloudApi().getProfile();

			ResponseParserObject parser = new ResponseParserObject(data);
			mResponseCode = parser.getResponseCode();
			if (mResponseCode == ResponseParserObject.CONSTANT.RESPONSE_CODE_OK) {
				ResponseParserObject.ProfileInfo profileObject = (ResponseParserObject.ProfileInfo) parser
						.getParsedDataObject(ResponseParserObject.ResponseObjectType.PROFILE);

				if (profileObject != null) {
					mProfile = profileObject;
					
					Prefs pref = Connection.getPrefs();
					pref.setProfileName(mProfile.name);
					pref.setProfilePhoto(mProfile.avatarUrl);
					pref.setProfileSocial(mProfile.socialId);
					pref.setProfileSex(mProfile.gender);
					pref.setProfileAge(mProfile.age);

					commandSucceded();
					return;
				}
			} else {
				// Only the non-OK branch stores the server's data string here. An OK response with
				// no profile object leaves it unset.
				mErrorMessage = parser.getResponseDataString();
			}
		} catch (HttpException e) {
			Log.e(e);
		} catch (AnswerException e) {
			Log.e(e);
		} catch (ResponseErrorException e) {
			Log.e(e);
			// This is the only exception also handed to the base class's
			// handleResponseErrorException.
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
