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

/**
 * Fetches one page of the news and clips about the artist mObjectId and stores them in the
 * "additional_banner" table under that parent: news as type 2, clips as type 1. Both lists are
 * paged with the same offset.
 */
public class GetAdditionalBioBannersCommand extends CommandBase {

	private int mOffset = 0;
	private int mLimit = 0;
	private long mObjectId;
	private boolean mCanLoadMore = false;
	private int mNextOffset = 0;

	public GetAdditionalBioBannersCommand(int offset, int limit, long objectId) {
		mOffset = offset;
		mLimit = limit;
		mObjectId = objectId;
	}

	public boolean isCanLoadMore() {
		return mCanLoadMore;
	}

	public int getNextOffset() {
		return mNextOffset;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			JSONObject response = Connection.getCloudApi().getAdditionalBioBanners(mOffset, mLimit, mObjectId);
			DatabaseConnection databaseConnection = Connection.getDatabaseManager().getDatabaseConnection();
			ResponseParserObject responseParser = new ResponseParserObject(response);
			JSONObject data = responseParser.getDataObject();

			databaseConnection.beginSimpleTransaction();
			try {
				// The first page replaces this parent's stored banners.
				if (mOffset == 0) {
					databaseConnection.delete("additional_banner", "parent_id=?", new String[] { String.valueOf(mObjectId) });
				}

				int countReceived = 0;
				int totalCount = 0;

				if (data != null && data.has(ResponseParserObject.JSON.ADDITIONAL_BIO_NEWS)) {
					responseParser.manualSetObjects(data.getJSONObject(ResponseParserObject.JSON.ADDITIONAL_BIO_NEWS));
					countReceived = Math.max(countReceived, insertBanners(databaseConnection, responseParser, 2));
					totalCount = Math.max(totalCount, responseParser.getTotalObjectsCount());
				}

				if (data != null && data.has(ResponseParserObject.JSON.ADDITIONAL_BIO_VIDEOS)) {
					responseParser.manualSetObjects(data.getJSONObject(ResponseParserObject.JSON.ADDITIONAL_BIO_VIDEOS));
					countReceived = Math.max(countReceived, insertBanners(databaseConnection, responseParser, 1));
					totalCount = Math.max(totalCount, responseParser.getTotalObjectsCount());
				}

				databaseConnection.setTransactionSuccessful();

				// The next page starts after the longer of the two lists received.
				mNextOffset = mOffset + countReceived;
				mCanLoadMore = mNextOffset < totalCount;
			} finally {
				databaseConnection.endSimpleTransaction();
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
	 * Stores the parser's current list with the given type and returns how many items it held.
	 */
	private int insertBanners(DatabaseConnection databaseConnection, ResponseParserObject responseParser, long type) {
		ResponseObject responseObject;

		while ((responseObject = responseParser.next(ResponseObjectType.BANNER)) != null) {
			BannerInfo bannerInfo = (BannerInfo) responseObject;
			bannerInfo.type = type;
			databaseConnection.getUpdater().insertAdditionalBanner(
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
		}

		return responseParser.getReceivedObjectsCount();
	}
}
