/*
 * Loads one page of biography banners whose position is shifted by a remote offset stored in
 * Prefs, and caches them in the banner table as type 3 rows. run first records a changed remote
 * offset, wraps the combined position around the last known server total, and requests the page.
 * Inside one simple transaction it then decides whether to clear and refill the cached list, keep
 * it untouched, or append. After marking the transaction successful it counts the view's rows to
 * set mCanLoadMore, and flags a forced follow-up load when a short page arrived but more remain.
 * Request and database times are logged through TimeProfiler, and observers are notified in a
 * finally block.
 */
package com.zenrera.europaplustv.work.commands;

import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.provider.BaseColumns;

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
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import org.json.JSONObject;

public class GetBiographiesCommand extends CommandBase {
	private int mTotalObjectsCount = 0;
	private int mOffset = 0;
	/**
	 * Added to mOffset to form the server position; the letter constructor leaves it 0.
	 */
	private int mRemoteOffset = 0;
	private int mLimit = 0;
	private boolean mCanLoadMore = false;
	private int mCountReceivedObjects;
	private String mLetterFilter;
	private boolean mNeedForceLoadingMore = false;
	/**
	 * Remains -1 unless run requests a forced load.
	 */
	private int mNeedForceLoadingMoreOffset = -1;

	public GetBiographiesCommand(int offset, int limit, String letter) {
		mOffset = offset;
		mLimit = limit;
		mLetterFilter = letter;
	}

	public GetBiographiesCommand(int offset, int limit, int remoteOffset) {
		mOffset = offset;
		mLimit = limit;
		mRemoteOffset = remoteOffset;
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

	public boolean isNeedForceLoadingMore() {
		return mNeedForceLoadingMore;
	}

	public int getOffsetNeedForceLoadingMore() {
		return mNeedForceLoadingMoreOffset;
	}

	@Override
	public void run() {
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		TimeProfiler tProfiler = new TimeProfiler();

		Prefs prefs = Connection.getPrefs();

		try {
			tProfiler.startProfiling(true);

			boolean changedRemoteOffset = false;
			int localOffset = mOffset;
			int localLimit = mLimit;
			int localRemoteOffset = mRemoteOffset;

			// A stored value that differs means the rotation changed, which later forces a table
			// clear even for non-zero offsets.
			if (prefs.getRequestBioRandomOffset() != mRemoteOffset) {
				Log.i("Bio", "Changed remote offset to: " + mRemoteOffset);
				prefs.setRequestBioRandomOffset(mRemoteOffset);
				changedRemoteOffset = true;

				// Resets the stored fake random offset to -1 whenever the remote offset changes.
				prefs.setRequestBioFakeRandomOffset(-1);
			}

			Log.i("Bio", "Remote offset=" + mRemoteOffset + ", offset=" + mOffset);
			// Example: remote offset 40, offset 20 and stored total 50 give realOffset 60 ≥ 50, so
			// the request is sent with remote offset 0 and offset 10, wrapping back to the start.
			int realOffset = mRemoteOffset + mOffset;
			if (realOffset >= prefs.getTotalRemoteBioCount()) {
				localRemoteOffset = 0;
				localOffset = realOffset - prefs.getTotalRemoteBioCount();
				Log.i("Bio", "Out of range: modify remoteOffset=" + localRemoteOffset + ", offset=" + localOffset);
			}

			// mLetterFilter is null when the remote-offset constructor was used.
			JSONObject response = Connection.getCloudApi().getBiographies(localOffset, localLimit, mLetterFilter, localRemoteOffset);

			tProfiler.stopProfiling();
			Log.i("GetBioBanners", "Request time: " + tProfiler.elapsedSeconds());

			DatabaseConnection databaseConnection = Connection.getDatabaseManager().getDatabaseConnection();
			ResponseParserObject responseParser = new ResponseParserObject(response);

			databaseConnection.beginSimpleTransaction();
			try {
				tProfiler.startProfiling(true);

				mCountReceivedObjects = responseParser.getReceivedObjectsCount();
				mTotalObjectsCount = responseParser.getTotalObjectsCount();

				int countObjectsInDB = 0;

				// Only a positive total is saved, so a response with no total keeps the previous
				// value used for wrapping.
				if (mTotalObjectsCount > 0) {
					prefs.setTotalRemoteBioCount(mTotalObjectsCount);
				}

				// A short page is only logged here; it also feeds the forced-load check below.
				if (mCountReceivedObjects < mLimit) {
					Log.i("Bio", "Not loaded requested objects count!");
				}

				boolean needAddNewBanners = true;

				// The keep-or-clear check runs only for a non-empty page that is either first or
				// follows a rotation change; other pages go straight to appending, and an empty
				// first page leaves the table untouched.
				if (responseParser.getReceivedObjectsCount() > 0 && (mOffset == 0 || changedRemoteOffset)) {
					boolean needClearTable = true;
					Cursor c = null;
					String where = null;

					if (mLetterFilter != null) {
						where = "artist_name_first_letter LIKE '" + mLetterFilter.replace("'", "''") + "'";
					}

					// Reads the lowest-_ID row, filtered by first letter when one is given; quotes
					// in the letter are doubled to keep it a single SQL string literal, and with
					// no wildcard LIKE matches the letter itself.
					c = databaseConnection.queryWithoutLock("view_biography_banners", new String[]{"identifier", BaseColumns._ID}, where, null, BaseColumns._ID + " ASC", "1");
					if ( c != null && c.getCount() > 0 ) {
						if ( c.moveToFirst() ) {
							BannerInfo firstBanner = (BannerInfo) responseParser.getObjectAtIndex(0, ResponseObjectType.BANNER);

							if (firstBanner != null) {
								long tableBannerId = c.getLong(0);
								// A matching first id keeps the cached rows; a different id, or no
								// row in the view, leads to clearing.
								if (tableBannerId != firstBanner.id) {
									needClearTable = true;
								} else {
									needClearTable = false;
								}
							}
						}
					} 
					if ( c != null && !c.isClosed() ) {
						c.close();
					}

					// A rotation change overrides the match check above.
					if (changedRemoteOffset) {
						needClearTable = true;
					}

					if (needClearTable) {
						// Removes every non-main-tab type 3 banner, regardless of the letter
						// filter.
						databaseConnection.delete("banner", "is_main_tab =0 AND type=3", null);
					} else {
						// Keeping the cache means this page is not inserted, so rows cached by an
						// earlier run stay as they are.
						needAddNewBanners = false;
					}
				}

				if (needAddNewBanners) {
					while (true) {
						ResponseObject responseObject = responseParser.next(ResponseObjectType.BANNER);

						if (responseObject == null) {
							break;
						}

						BannerInfo bannerObject = (BannerInfo) responseObject;
						// Type 3 is the type the delete above targets, so these rows are cleared
						// on the next refresh.
						bannerObject.type = 3;
						insertBanner(databaseConnection, bannerObject);
					}
				}

				databaseConnection.setTransactionSuccessful();

				// Counts every row in the view, without the letter filter, after the inserts and
				// before the transaction ends.
				Cursor c = databaseConnection.queryWithoutLock("view_biography_banners", 
						new String[]{"COUNT(*)"}, 
						null, null, null, null);
				if ( c != null && c.getCount() > 0 ) {
					if ( c.moveToFirst() ) {
						countObjectsInDB = c.getInt(0);
					}
				} 
				if ( c != null && !c.isClosed() ) {
					c.close();
				}

				// Example: total 200 with 60 rows cached gives 60 < 200, so more can load.
				mCanLoadMore = countObjectsInDB < mTotalObjectsCount;

				// Example: offset 40, limit 20 and 15 received while more remain set a forced load
				// at offset 55.
				if (mCanLoadMore && mCountReceivedObjects < mLimit) {
					mNeedForceLoadingMore = true;
					mNeedForceLoadingMoreOffset = mOffset + mCountReceivedObjects;
				}
			} finally {
				databaseConnection.endSimpleTransaction();
				tProfiler.stopProfiling();
				Log.i("GetBioBanners", "db update time: " + tProfiler.elapsedSeconds());
				// Notified even when the transaction did not complete.
				Connection.getContentResolver().notifyChange(MediaProvider.URI_BIOGRAPHY_BANNERS, null);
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
	 * No catch here, so an insert exception propagates through run's inner finally and fails the
	 * whole command.
	 */
	private long insertBanner(DatabaseConnection databaseConnection, BannerInfo bannerInfo) {
		long bannerId = databaseConnection.getUpdater().insertBiographyBanner(
				bannerInfo.id,
				bannerInfo.title,
				bannerInfo.type,
				bannerInfo.previewId,
				bannerInfo.viewsCount,
				bannerInfo.previewUrl,
				bannerInfo.artistNameFirstLetter,
				bannerInfo.artistProvenience,
				bannerInfo.likes);

		return bannerId;
	}

}
