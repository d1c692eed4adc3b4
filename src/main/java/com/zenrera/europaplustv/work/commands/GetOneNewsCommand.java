/*
 * Downloads one news item by id and stores each banner in its response as a database row marked
 * with type 2. The network call finishes before the transaction opens. All inserts share one
 * transaction, which is marked successful only if the loop finishes without an exception.
 * Observers of MediaProvider.URI_INTERNAL_LINK are notified whether or not that happened.
 */
package com.zenrera.europaplustv.work.commands;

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

public class GetOneNewsCommand extends CommandBase {

	private long mNewsId;

	public GetOneNewsCommand(long newsId) {
		mNewsId = newsId;
	}
	
	/**
	 * Returns the new row id, or 0 when the insert throws. The exception is logged and swallowed,
	 * so one bad banner does not abort the transaction for the rest. run() ignores the returned
	 * id.
	 */
	private long insertBanner(DatabaseConnection db, ResponseParserObject.BannerInfo bannerInfo) {
		long id = 0;
		
		try {
			id = db.getUpdater().insertAdditionalBanner(bannerInfo.id, 
					bannerInfo.title, bannerInfo.description, 
					bannerInfo.type, bannerInfo.publishedAt, bannerInfo.createdAt, 
					bannerInfo.viewsCount, bannerInfo.previewUrl, 
					bannerInfo.videoPerformer, bannerInfo.videoPath, 
					bannerInfo.likes, -1L
							);
		} catch (Exception e) {
			Log.e(e);
			id = 0;
		}
		
		return id;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		try {
			JSONObject data = Connection.getCloudApi().getOneNews(mNewsId);
			DatabaseConnection db = Connection.getDatabaseManager().getDatabaseConnection();

			ResponseParserObject parser = new ResponseParserObject(data);

			db.beginSimpleTransaction();
			try {
				ResponseParserObject.BannerInfo bannerObject;

				ResponseParserObject.ResponseObjectType type = ResponseParserObject.ResponseObjectType.BANNER;

				for (ResponseParserObject.ResponseObject banner = parser.next(type); banner != null; banner = parser
						.next(type)) {
					bannerObject = (ResponseParserObject.BannerInfo) banner;
					// Every banner from a news response is tagged type 2 before insertion;
					// GetVideoCommand passes 1 to the same insert method.
					bannerObject.type = 2L;
					insertBanner(db, bannerObject);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(e);
				// Rethrowing skips setTransactionSuccessful, so the finally block ends the
				// transaction without marking it successful. The outer handlers then decide the
				// result.
				throw e;
			} finally {
				db.endSimpleTransaction();
				Connection.getContentResolver().notifyChange(MediaProvider.URI_INTERNAL_LINK, null);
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
		} catch (SQLiteFullException e) { // MemoryFull
			Log.e(e);
			// showing the memory full message
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_FULL_EXCEPTION, null);
		} catch (SQLiteDiskIOException e) { 
			Log.e(e);
			// showing the I/O error message
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION, null);
		} catch (Exception e) {
			Log.e(e);
		}

		// All caught exceptions end here. The two SQLite cases have already passed their error
		// code to createError.
		commandFailed();
	}
}
