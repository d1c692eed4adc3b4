/*
 * Refreshes the main-tab banners: it downloads them as a raw string, checks it, and replaces the
 * main_tab_banner rows and the main-tab rows of the banner table in one transaction. run() times
 * the request and the database work separately with one TimeProfiler. Each main-tab item is stored
 * together with its nested banner, if it has one. The id of a promo banner is saved to
 * preferences. The main-tab banner URI is notified when the transaction ends; network, parse and
 * storage errors fall through to commandFailed().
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
import com.zenrera.europaplustv.tool.ResponseParserObject.BannerInfo;
import com.zenrera.europaplustv.tool.ResponseParserObject.MainTabBannerInfo;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObjectType;
import com.zenrera.europaplustv.tool.ResponseStreamParserObject;
import com.zenrera.europaplustv.tool.TimeProfiler;
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

public class GetMainTabBannersCommand extends CommandBase
{
	/**
	 * Never assigned in this class, so the getter returns 0.
	 */
	private int mCountReceivedObjects = 0;

	public int getCountReceivedObjects()
	{
		return mCountReceivedObjects;
	}

	/**
	 * Writes the main-tab row and then, if the item has a nested banner, inserts or updates that
	 * banner; the result is the return value of the last call made. Exceptions are logged and give
	 * whatever result was reached, starting from 0.
	 */
	private long insertBanner(DatabaseConnection db, MainTabBannerInfo bannerInfo)
	{
		long result = 0;
		try
		{
			result = db.getUpdater().insertMainTabBanner(bannerInfo.id, bannerInfo.bannerId, bannerInfo.title, bannerInfo.description, bannerInfo.sizeType, bannerInfo.isMain, bannerInfo.logoType, bannerInfo.externalLink, null, bannerInfo.groupIdentifier, bannerInfo.preview);
			BannerInfo banner = bannerInfo.banner;
			if (banner != null)
			{
				result = db.getUpdater().insertOrUpdateBanner(banner.id, banner.title, banner.description, banner.type, banner.sizeType, banner.isMainTab, banner.isMain, banner.logoType, banner.previewId,
						banner.externalLink, null, banner.publishedAt, banner.createdAt, banner.viewsCount, banner.previewUrl, banner.videoPerformer, banner.videoPath, banner.artistProvenience, banner.likes);
			}
		}
		catch (Exception e)
		{
			Log.e(e);
		}
		return result;
	}


	public void run()
	{
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		// One profiler is reused: first for the request time, then restarted for the database
		// time.
		TimeProfiler t = new TimeProfiler();
		try
		{
			t.startProfiling(true);
			String response = Connection.getCloudApi().getMainTabBanners2();
			// A null or empty body fails the command at once and returns, so the final
			// commandFailed() below is not reached twice.
			if (!Utils.isNotNullString(response))
			{
				commandFailed();
				return;
			}
			t.stopProfiling();
			Log.i("GetMainBanners", "Request time: " + t.elapsedSeconds());

			DatabaseConnection database = Connection.getDatabaseManager().getDatabaseConnection();
			ResponseStreamParserObject responseParser = new ResponseStreamParserObject(response);

			// The status carried inside the response is checked before the transaction opens, so a
			// rejected response leaves the stored banners untouched.
			if (!checkResponseCode(responseParser.getResponseCode()))
			{
				commandFailed();
				return;
			}

			database.beginSimpleTransaction();
			try
			{
				t.startProfiling(true);
				// Both deletes clear the previous main-tab set; only banner rows flagged
				// is_main_tab=1 go, so other banner rows, such as news, stay.
				database.delete("main_tab_banner", null, null);
				database.delete("banner", "is_main_tab=1", null);

				// setTransactionSuccessful is reached only inside this branch, that is, when the
				// reported total is above zero.
				if (responseParser.getTotalObjectsCount() > 0)
				{
					// The item list is parsed from the raw response between begin and
					// endItemsParsing.
					responseParser.beginItemsParsing(response);

					ResponseObject bannerInfo;
					MainTabBannerInfo mainTabBanner;

					long promoBannerId = 0;
					while ((bannerInfo = responseParser.next(ResponseObjectType.MAIN_TAB_BANNER)) != null)
					{
						mainTabBanner = (MainTabBannerInfo)bannerInfo;
						insertBanner(database, mainTabBanner);
						if (mainTabBanner.isPromoBanner)
						{
							// When several items are promo banners the last one wins, e.g. promo
							// ids 5 and then 9 leave 9; with none the value stays 0.
							promoBannerId = mainTabBanner.id;
						}
					}

					// Written after the loop, inside the transaction block, before the commit is
					// marked.
					Connection.getPrefs().PROMO_BANNER_ID = promoBannerId;

					responseParser.endItemsParsing();

					database.setTransactionSuccessful();
				}
			}
			finally
			{
				// With no catch here, any exception goes to the outer handlers after the
				// transaction ends, the timing is logged and listeners are notified.
				database.endSimpleTransaction();
				t.stopProfiling();
				Log.i("GetMainBanners", "db update time: " + t.elapsedSeconds());
				Connection.getContentResolver().notifyChange(MediaProvider.URI_MAIN_TAB_BANNERS, null);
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

		commandFailed();
	}
}
