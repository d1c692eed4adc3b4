/*
 * Loads one page of news banners into the banner table, where news rows carry type 2, and works
 * out whether more pages can be loaded. run() times the request and the database work and parses
 * the JSON. On the first page it compares the newest cached news banner with the first received
 * one: if they match, it keeps the cache and inserts nothing. Otherwise it clears the non-main-tab
 * news rows and inserts the page. Afterwards it counts rows in view_news_banners to set the
 * load-more flag and notifies the news URI.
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
import com.zenrera.europaplustv.tool.ResponseParserObject.BannerInfo;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObjectType;
import com.zenrera.europaplustv.tool.TimeProfiler;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import org.json.JSONObject;

public class GetNewsCommand extends CommandBase
{
	private int mCountReceivedObjects;
	private int mTotalObjectsCount = 0;
	private int mLimit = 0;
	private boolean mCanLoadMore = false;
	/**
	 * Zero selects the first-page logic in run(), which may clear or keep the cached news.
	 */
	private int mOffset;

	public GetNewsCommand(int offset, int limit)
	{
		super();
		mOffset = offset;
		mLimit = limit;
	}

	public int getCountReceivedObjects()
	{
		return mCountReceivedObjects;
	}

	public int getTotalObjects()
	{
		return mTotalObjectsCount;
	}

	public boolean isCanLoadMore()
	{
		return mCanLoadMore;
	}

	/**
	 * Unlike the other commands' insert helpers this one does not catch, so a failing insert
	 * leaves run() before setTransactionSuccessful and reaches the outer handlers.
	 */
	private long insertBanner(DatabaseConnection db, BannerInfo bannerInfo)
	{
		return db.getUpdater().insertNewsBanner(bannerInfo.id, bannerInfo.title, bannerInfo.type, bannerInfo.previewId, bannerInfo.createdAt, bannerInfo.publishedAt, bannerInfo.viewsCount, bannerInfo.previewUrl, bannerInfo.likes);
	}

	public void run()
	{
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		TimeProfiler t = new TimeProfiler();
		try
		{
			t.startProfiling(true);
			JSONObject response = Connection.getCloudApi().getNews(mOffset, mLimit);
			t.stopProfiling();
			Log.i("GetNewsBanners", "Request time: " + t.elapsedSeconds());

			DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
			ResponseParserObject responseParser = new ResponseParserObject(response);

			database.beginSimpleTransaction();
			try
			{
				t.startProfiling(true);
				// Set from the response even when the inserts below are skipped.
				mCountReceivedObjects = responseParser.getReceivedObjectsCount();
				mTotalObjectsCount = responseParser.getTotalObjectsCount();

				// On the first page, keep the stored news if the newest stored banner matches the first received one
				boolean needAddNewBanners = true;
				if (responseParser.getReceivedObjectsCount() > 0 && mOffset == 0)
				{
					boolean needClearTable = true;
					// Reads the identifier of the most recently published cached news banner, one
					// row only.
					Cursor c = database.queryWithoutLock("view_news_banners", new String[]{
						"identifier"
					}, null, null, "published_at DESC", "1");
					if (c != null && c.getCount() > 0 && c.moveToFirst())
					{
						// If the first received object is not a banner, firstBanner is null and
						// needClearTable stays true.
						BannerInfo firstBanner = (BannerInfo)responseParser.getObjectAtIndex(0, ResponseObjectType.BANNER);
						if (firstBanner != null)
						{
							long tableBannerId = c.getLong(0);
							// Example: cached newest id 101 and received first id 101 means no
							// clear and no insert; a received id of 102 means clear and reload. An
							// empty cache also clears.
							needClearTable = tableBannerId != firstBanner.id;
						}
					}
					if (c != null && !c.isClosed())
					{
						c.close();
					}

					if (needClearTable)
					{
						// Deletes only news rows that are not on the main tab, leaving main-tab
						// banners in place.
						database.delete("banner", "is_main_tab =0 AND type=2", null);
					}
					else
					{
						needAddNewBanners = false;
					}
				}

				// On later pages (offset > 0) this stays true, so rows are appended with no
				// clearing.
				if (needAddNewBanners)
				{
					ResponseObject bannerInfo;
					BannerInfo banner;
					while ((bannerInfo = responseParser.next(ResponseObjectType.BANNER)) != null)
					{
						banner = (BannerInfo)bannerInfo;
						// Forcing type 2 makes these rows match the type=2 delete filter and the
						// news view on the next refresh.
						banner.type = 2L;
						insertBanner(database, banner);
					}
				}

				database.setTransactionSuccessful();
				
				int countObjectsInDB = 0;
				// When the first page kept the cache, this count is the whole existing cache,
				// which can exceed one page.
				Cursor c = database.queryWithoutLock("view_news_banners", new String[]{
					"COUNT(*)"
				}, null, null, null, null);
				if (c != null && c.getCount() > 0 && c.moveToFirst())
				{
					countObjectsInDB = c.getInt(0);
				}
				if (c != null && !c.isClosed())
				{
					c.close();
				}

				// Example: total 40 with 40 rows cached gives false; with 20 rows cached it gives
				// true.
				mCanLoadMore = countObjectsInDB < mTotalObjectsCount;
			}
			finally
			{
				database.endSimpleTransaction();
				t.stopProfiling();
				Log.i("GetNewsBanners", "db update time: " + t.elapsedSeconds());
				// Listeners are told to re-read news even when nothing was inserted or the batch
				// failed.
				Connection.getContentResolver().notifyChange(MediaProvider.URI_NEWS_BANNERS, null);
			}

			commandSucceded();

			return;
		}
		catch (HttpException e)
		{
			Log.e(e);
		}
		catch (AnswerException e)
		{
			Log.e(e);
		}
		catch (ResponseErrorException e)
		{
			Log.e(e);
		}
		catch (ClientException e)
		{
			Log.e(e);
		}
		catch (NetworkException e)
		{
			Log.e(e);
		}
		catch (SQLiteFullException e)
		{
			Log.e(e);
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_FULL_EXCEPTION, null);
		}
		catch (SQLiteDiskIOException e)
		{
			Log.e(e);
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION, null);
		}
		catch (Exception e)
		{
			Log.e(e);
		}

		// Every catch branch ends here.
		commandFailed();
	}
}
