/*
 * Fetches one page of video banners from the cloud API, stores them in the banner table inside one
 * simple transaction, and reports counts and whether more pages remain. run does the network call,
 * then the database update, then notifies observers of MediaProvider.URI_VIDEO_BANNERS. Callers
 * read getCountReceivedObjects, getTotalObjects and isCanLoadMore after run completes. A first
 * page (offset 0) either keeps the stored list, when its newest entry matches the first received
 * banner, or clears it and reinserts; later pages only append.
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
import com.zenrera.europaplustv.tool.TimeProfiler;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import org.json.JSONObject;

public class GetVideosCommand extends CommandBase {
	
	/**
	 * Total count reported by the server; run compares it with the stored row count to set
	 * mCanLoadMore.
	 */
	private int mTotalObjectsCount = 0;
	private int mCountReceivedObjects;
	
	/**
	 * Offset 0 is treated as a refresh and triggers the keep-or-clear check in run.
	 */
	private int mOffset;
	private int mLimit = 0;
	private boolean mCanLoadMore = false;

	public GetVideosCommand(int offset, int limit) {
		this.mOffset = offset;
		this.mLimit = limit;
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
	 * Inserts one banner through the updater and returns its row id, or 0 when the insert throws;
	 * the error is only logged, so one bad banner stops neither the loop nor the transaction.
	 */
	private long insertBanner(DatabaseConnection db, ResponseParserObject.BannerInfo bannerInfo) {
		long bannerID = 0;
		
		try {
			bannerID = db.getUpdater().insertVideoBanner(bannerInfo.id, 
					bannerInfo.title, 
					bannerInfo.type, 
					bannerInfo.previewId, 
					bannerInfo.createdAt, 
					bannerInfo.viewsCount, 
					bannerInfo.previewUrl, 
					bannerInfo.videoPerformer, 
					bannerInfo.videoPath,
					bannerInfo.likes);
		} catch (Exception e) {
			Log.e(e);
		}
		
		return bannerID;
	}

	@Override
	public void run() {
		// Lowers the worker thread's priority so the request and database work give way to other
		// threads.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		
		TimeProfiler profiler = new TimeProfiler();
		
		try {
			profiler.startProfiling(true);
			
			JSONObject response = Connection.getCloudApi().getVideos(mOffset, mLimit);

			profiler.stopProfiling();
			
			Log.i("GetVideoBanners", "Request time: " + profiler.elapsedSeconds());
			
			DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
			
			ResponseParserObject responseParser = new ResponseParserObject(response);
			
			boolean needAddNewBanners = true;
			
			database.beginSimpleTransaction();
			
			try {
				profiler.startProfiling(true);
				
				mCountReceivedObjects = responseParser.getReceivedObjectsCount();
				mTotalObjectsCount = responseParser.getTotalObjectsCount();
				
				if (responseParser.getReceivedObjectsCount() > 0 && mOffset == 0) {
					// Keep the stored banners only if the newest one matches the first received banner
					ResponseParserObject.BannerInfo firstBanner = null;
					
					// Defaults to clearing: an empty table, a missing first received banner or an
					// id mismatch all lead to a delete and reinsert.
					boolean needClearTable = true;
					
					long tableBannerId;
					
					Cursor c = database.queryWithoutLock("view_video_banners", new String[] {
							"identifier"
					}, null, null, "created_at DESC", "1");
					
					// The newest row by created_at is compared with the first received banner;
					// e.g. stored newest id 42 and received first id 42 keeps the table and skips
					// every insert, while a received id of 57 clears it.
					if (c != null && c.getCount() > 0 && c.moveToFirst()) {
						firstBanner = (ResponseParserObject.BannerInfo) responseParser.getObjectAtIndex(0, ResponseParserObject.ResponseObjectType.BANNER);
						
						if (firstBanner != null) {
							tableBannerId = c.getLong(0);
							
							if (tableBannerId != firstBanner.id)
								needClearTable = true;
							else
								needClearTable = false;
						}
					}
					
					if (c != null && !c.isClosed()) {
						c.close();
					}
					
					// The delete covers only rows with is_main_tab = 0 and type = 1, the type
					// forced on every banner inserted below, so other banner kinds stay.
					if (needClearTable)
						database.delete("banner", "is_main_tab =0 AND type=1", null);
					else
						needAddNewBanners = false;
				}
				
				if (needAddNewBanners) {
					while (true) {
						ResponseParserObject.ResponseObject responseObject = responseParser.next(ResponseParserObject.ResponseObjectType.BANNER);
						
						if (responseObject == null)
							break;
						
						ResponseParserObject.BannerInfo bannerObject = (ResponseParserObject.BannerInfo) responseObject;
						// Type is forced to 1 so the row falls in the subset the refresh delete
						// removes on the next first page.
						bannerObject.type = 1L;
						
						insertBanner(database, bannerObject);
					}
				}
				
				// Marked before the count query, which then reads the rows just written on the
				// same connection.
				database.setTransactionSuccessful();
				
				int countObjectsInDB = 0;
				
				Cursor c = database.queryWithoutLock("view_video_banners", new String[] {
						"COUNT(*)"
				}, null, null, null, null);
				
				if (c != null && c.getCount() > 0 && c.moveToFirst()) {
					countObjectsInDB = c.getInt(0);
				}
				
				if (c != null && !c.isClosed()) {
					c.close();
				}
				
				// For example 20 rows stored against a server total of 50 gives true; an equal or
				// larger stored count gives false.
				mCanLoadMore = countObjectsInDB < mTotalObjectsCount;
			} catch (Exception e) {
				Log.e(e);
				// Rethrown so the outer handlers can map SQLite full and disk I/O failures to
				// their error codes.
				throw e;
			} finally {
				// Runs on success and failure alike: the transaction is closed, the database time
				// logged and observers notified even when the update threw.
				database.endSimpleTransaction();
				profiler.stopProfiling();
				
				Log.i("GetVideoBanners", "db update time: " + profiler.elapsedSeconds());
				
				Connection.getContentResolver().notifyChange(MediaProvider.URI_VIDEO_BANNERS, null);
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
		
		// Reached only through one of the handlers above; the success path returns before it.
		commandFailed();
	}

}
