/*
 * Sends a like for one object to the cloud API and, when the server answers OK with a new rating,
 * copies that count into the likes column of every locally stored row with the same identifier.
 * Object types map 1 to clip, 2 to news and 3 to artists; 0 or any other value sends a null type.
 * The command succeeds on an OK answer even when the local update fails, and fails on any other
 * code or exception.
 */
package com.zenrera.europaplustv.work.commands;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.common.tools.net.ClientException;
import com.zenrera.common.tools.net.HttpException;
import com.zenrera.common.tools.net.NetworkException;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import java.util.ArrayList;

import org.json.JSONObject;

public class LikeCommand extends CommandBase {
	
	private long mObjectId;
	private int mObjectType; // 0 - none; 1 - clip; 2 - news; 3 - artist;
	
	/**
	 * Set from the parsed answer; any code other than RESPONSE_CODE_OK fails the command.
	 */
	private int mResponseCode = 0;
	private String mErrorMessage = null;
	
	public LikeCommand(long objectId, int objectType) {
		this.mObjectId = objectId;
		this.mObjectType = objectType;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			String objectType = null;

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
			
			JSONObject response = Connection.getCloudApi().like(mObjectId, objectType);
			ResponseParserObject responseParser = new ResponseParserObject(response);
			mResponseCode = responseParser.getResponseCode();
			
			if (mResponseCode == ResponseParserObject.CONSTANT.RESPONSE_CODE_OK) {
				// rating_hand holds the new like count; when it is absent the call still counts as
				// success and no table is touched.
				Long likes = responseParser.getLongValueFromDataObject("rating_hand");
				
				if (likes != null)
				{
					DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
					
					database.beginSimpleTransaction();
					
					try {
						// All four tables are updated by identifier alone, regardless of the
						// object type, so every stored copy of the object shows the same count.
						ArrayList<String> tables = new ArrayList<String>();
						
						tables.add("banner");
						tables.add("search");
						tables.add("additional_banner");
						tables.add("favorites");
						
						ContentValues cv = new ContentValues();
						
						cv.put("likes", likes);
						
						for (String table : tables)
							database.update(table, cv, 
									"identifier=" + mObjectId,
									null);
						
						database.setTransactionSuccessful();
					} catch (Exception e) {
						Log.e(e);
					} finally {
						database.endSimpleTransaction();
					}
				}
				
				commandSucceded();
				return;
			} else {
				// A non-OK answer keeps the response data string as the error text.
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
			// Besides logging, the exception is passed to the inherited handler before the command
			// fails.
			handleResponseErrorException(e);
		} catch (ClientException e) {
			Log.e(e);
		} catch (NetworkException e) {
			Log.e(e);
		} catch (SQLiteFullException e) {
			Log.e(e);
			
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_FULL_EXCEPTION, null);
		} catch (SQLiteDiskIOException e) {
			Log.e(e);
			
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION, null);
		} catch (Exception e) {
			Log.e(e);
		}
		
		commandFailed();
	}
}
