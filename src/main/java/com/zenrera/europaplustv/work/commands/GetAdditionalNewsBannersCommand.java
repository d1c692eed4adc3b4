/*
 * Fetches one page of additional news banners for a parent object from the cloud API and stores
 * them in the additional_banner table within one simple transaction. A request at offset 0 first
 * deletes every row for that parent, so the first page replaces the list and later pages append to
 * it. Each parsed banner is given type 2 and inserted with mObjectId as its parent. The banner
 * content URI is notified in a finally block whether or not the write succeeded, and a full or
 * failing disk records a specific error code before the command is marked failed.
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
import com.zenrera.europaplustv.tool.ResponseParserObject.BannerInfo;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObjectType;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import org.json.JSONObject;

public class GetAdditionalNewsBannersCommand extends CommandBase {
	
	/**
	 * Total reported by the server, read before any rows are written.
	 */
	private int mTotalObjectsCount = 0;
	private int mOffset = 0;
	private int mLimit = 0;
	private long mObjectId;
	private boolean mCanLoadMore = false;
	private int mCountReceivedObjects;

	public GetAdditionalNewsBannersCommand(int offset, int limit, long objectId) {
		mOffset = offset;
		mLimit = limit;
		mObjectId = objectId;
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

	@Override
	public void run() {
		// Lowers the worker thread to minimum priority so network and database work yields to
		// other threads.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			JSONObject response = Connection.getCloudApi().getAdditionalNews(mOffset, mLimit, mObjectId);
			DatabaseConnection databaseConnection = Connection.getDatabaseManager().getDatabaseConnection();
			ResponseParserObject responseParser = new ResponseParserObject(response);

			// The delete and inserts share this transaction, which is marked successful only after
			// the loop completes.
			databaseConnection.beginSimpleTransaction();
			try {
				mCountReceivedObjects = responseParser.getReceivedObjectsCount();
				mTotalObjectsCount = responseParser.getTotalObjectsCount();

				if (mOffset == 0) {
					// The parent id is numeric, so concatenation yields a clause such as
					// parent_id=42.
					databaseConnection.delete("additional_banner", "parent_id=" + mObjectId, null);
				}

				while (true) {
					// next returns null once no BANNER objects remain, ending the loop; an empty
					// page inserts nothing but still clears the list at offset 0.
					ResponseObject responseObject = responseParser.next(ResponseObjectType.BANNER);

					if (responseObject == null) {
						break;
					}

					BannerInfo bannerObject = (BannerInfo) responseObject;
					bannerObject.type = 2;
					insertBanner(databaseConnection, bannerObject);
				}

				databaseConnection.setTransactionSuccessful();

				mCanLoadMore = false;
			} catch (Exception e) {
				Log.e(e);
				// Rethrown so the outer handlers can choose between a plain failure and a disk
				// error code; the finally block still ends the transaction and notifies observers
				// first.
				throw e;
			} finally {
				databaseConnection.endSimpleTransaction();
				// Fires on failure too, so observers re-query and see whatever the table holds.
				Connection.getContentResolver().notifyChange(MediaProvider.URI_ADDITIONAL_BANNERS, null);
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

	/**
	 * Any insert exception is logged and swallowed, returning 0, so one bad row does not abort the
	 * rest of the page or the transaction.
	 */
	private long insertBanner(final DatabaseConnection databaseConnection, BannerInfo bannerInfo) {
		long bannerId = 0;

		try {
			bannerId = databaseConnection.getUpdater().insertAdditionalBanner(
					bannerInfo.id,
					bannerInfo.title,
					bannerInfo.description,
					bannerInfo.type,
					bannerInfo.publishedAt,
					bannerInfo.createdAt,
					bannerInfo.viewsCount,
					bannerInfo.previewUrl,
					bannerInfo.videoPerformer,
					bannerInfo.videoPath,
					bannerInfo.likes,
					mObjectId);
		} catch (Exception e) {
			Log.e(e);
		}

		return bannerId;
	}
}
