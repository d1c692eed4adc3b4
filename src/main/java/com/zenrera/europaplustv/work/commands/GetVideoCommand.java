/*
 * Downloads one video by id and saves each banner in its response through insertAdditionalBanner,
 * marking every one as type 1. The fetch completes before a single transaction opens. The inserts
 * are marked successful only when the loop ends without an exception, and
 * MediaProvider.URI_INTERNAL_LINK observers are notified in the finally block either way.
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

public class GetVideoCommand extends CommandBase {

	private long mVideoId;

	public GetVideoCommand(long videoId) {
		mVideoId = videoId;
	}
	
	/**
	 * Yields the new row id, or 0 if the insert throws. Swallowing the exception keeps the
	 * transaction going for the remaining banners, and the caller discards the id.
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
			JSONObject data = Connection.getCloudApi().getVideo(mVideoId);
			DatabaseConnection db = Connection.getDatabaseManager().getDatabaseConnection();

			ResponseParserObject parser = new ResponseParserObject(data);

			db.beginSimpleTransaction();
			try {
				ResponseParserObject.BannerInfo bannerObject;

				for (ResponseParserObject.ResponseObject banner = parser.next(ResponseParserObject.ResponseObjectType.BANNER); banner != null; banner = parser
						.next(ResponseParserObject.ResponseObjectType.BANNER)) {
					bannerObject = (ResponseParserObject.BannerInfo) banner;
					// Banners from a video response are tagged type 1; GetOneNewsCommand writes
					// through the same method with type 2.
					bannerObject.type = 1L;
					insertBanner(db, bannerObject);
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(e);
				// The rethrow bypasses setTransactionSuccessful, so ending the transaction in
				// finally does not mark it successful. The outer catches then fail the command.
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

		// Every caught exception falls through to here, after the SQLite cases have reported their
		// error code.
		commandFailed();
	}
}
