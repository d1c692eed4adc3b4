/*
 * Runs a search against the cloud API for one page of results, stores the returned banners in the
 * search table tagged with the query string, and reports counts and whether more results remain.
 * The type code maps 1 to clip, 2 to news and 3 to artists; 0 or any other value searches without
 * a type. Offset 0 replaces earlier rows for the same query, while later offsets append.
 * Cancellation is checked after the request, after the inserts and after the transaction ends, and
 * a cancelled run reports commandCancelled instead of success or failure.
 */
package com.zenrera.europaplustv.work.commands;

import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;

import com.zenrera.common.tools.Log;
import com.zenrera.common.tools.net.AnswerException;
import com.zenrera.common.tools.net.ClientException;
import com.zenrera.common.tools.net.HttpException;
import com.zenrera.common.tools.net.NetworkException;
import com.zenrera.common.tools.net.ResponseErrorException;
import com.zenrera.europaplustv.MediaProvider;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import org.json.JSONObject;

public class SearchBannersCommand extends CommandBase {
	
	private int mTotalObjectsCount = 0;
	private int mCountReceivedObjects;
	
	private int mOffset;
	private int mLimit = 0;
	private boolean mCanLoadMore = false;
	
	/**
	 * Same codes as the switch in run; unknown values act like 0.
	 */
	private int mType;
	private String mSearchString;

	public SearchBannersCommand(int offset, int limit, String searchString, int type) {
		
		this.mOffset = offset;
		this.mLimit = limit;
		this.mSearchString = searchString;
		this.mType = type;
	}
	
	public int getCountReceivedObjects() {
		return mCountReceivedObjects;
	}
	
	public int getTotalObjects() {
		return mTotalObjectsCount;
	}
	
	public boolean isCanLoadMore() {
		return mCanLoadMore;
	}
	
	/**
	 * Inserts one search result tagged with mSearchString so rows can later be deleted and counted
	 * by query; the literal 0, false, false, 0 and null arguments are passed for every row. Unlike
	 * the video command, an insert exception propagates and fails the whole run.
	 */
	private long insertBanner(DatabaseConnection db, ResponseParserObject.BannerInfo bannerInfo) {
		return db.getUpdater().insertSearchBanner(bannerInfo.id, 
				bannerInfo.title, 
				bannerInfo.description, 
				bannerInfo.type,
				0, 
				false, 
				false, 
				0, 
				bannerInfo.previewId, 
				bannerInfo.externalLink, 
				null, 
				bannerInfo.publishedAt, 
				bannerInfo.createdAt, 
				bannerInfo.viewsCount, 
				bannerInfo.previewUrl, 
				bannerInfo.videoPerformer, 
				bannerInfo.artistNameFirstLetter, 
				bannerInfo.videoPath, 
				bannerInfo.artistProvenience,
				bannerInfo.likes, 
				mSearchString);
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		
		try {
			String type = null;
			
			switch (mType) {
				case 1:
					type = "clip";
					break;
	
				case 2:
					type = "news";
					break;
	
				case 3:
					type = "artists";
					break;
	
				case 0:
				default:
					type = null;
					break;
			}
			
			JSONObject response = Connection.getCloudApi().searchObjects(mOffset, mLimit, mSearchString, type);
			
			DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
			
			ResponseParserObject responseParser = new ResponseParserObject(response);
			mCountReceivedObjects = responseParser.getReceivedObjectsCount();
			mTotalObjectsCount = responseParser.getTotalObjectsCount();
			
			// Checked before the transaction opens, so a cancel here leaves the table untouched.
			if (isCancelled()) {
				commandCancelled();
				return;
			}
			
			database.beginSimpleTransaction();
			
			// A first page clears stored results whose search_query matches the search string used
			// as the LIKE pattern, so any % or _ in it match as wildcards.
			if (mOffset == 0) {
			
				String where = "search_query LIKE ?";
				
				database.delete("search", where, new String[] { String.valueOf(mSearchString) });
			}
			
			try {
				while (true) {
					ResponseParserObject.ResponseObject responseObject = responseParser.next(ResponseParserObject.ResponseObjectType.BANNER);
					
					if (responseObject == null)
						break;
					
					ResponseParserObject.BannerInfo bannerObject = (ResponseParserObject.BannerInfo) responseObject;
					
					insertBanner(database, bannerObject);
				}
				
				// Returning here skips setTransactionSuccessful, so the delete and inserts are not
				// marked to be kept when the finally block ends the transaction.
				if (isCancelled()) {
					commandCancelled();
					return;
				}
				
				database.setTransactionSuccessful();
				
				int countObjectsInDB = 0;
				
				Cursor c = database.queryWithoutLock("search", new String[] {
						"COUNT(*)"
				}, "search_query LIKE ?", new String[] { String.valueOf(mSearchString) }, null, null);
				
				if (c != null && c.getCount() > 0 && c.moveToFirst()) {
					countObjectsInDB = c.getInt(0);
				}
				
				if (c != null && !c.isClosed()) {
					c.close();
				}
				
				// E.g. 30 rows stored for this query against a server total of 100 gives true.
				mCanLoadMore = countObjectsInDB < mTotalObjectsCount;
			} finally {
				database.endSimpleTransaction();
				
				// A cancel seen after the transaction ends returns from finally, skipping the
				// change notification and commandSucceded.
				if (isCancelled()) {
					commandCancelled();
					return;
				}
				
				// Observers of URI_SEARCH_BANNERS are notified even when the inserts threw, since
				// this runs in finally before the outer handlers.
				Connection.getContentResolver().notifyChange(MediaProvider.URI_SEARCH_BANNERS, null);
			}
			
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
