/*
 * Downloads one page of beeps and mirrors it into the beep table, clearing the whole table when
 * the offset is 0 so the first page starts a fresh list. After the inserts are marked successful,
 * it counts the rows in beep and compares that with the server total to decide whether another
 * page exists. Observers of the beeps URI are notified in a finally block on success and failure
 * alike. SQLite full and disk I/O errors record a distinct error code before the command is marked
 * failed.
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
import com.zenrera.europaplustv.tool.ResponseParserObject.BeepInfo;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObject;
import com.zenrera.europaplustv.tool.ResponseParserObject.ResponseObjectType;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import org.json.JSONObject;

public class GetBeepsCommand extends CommandBase {
	private int mTotalObjectsCount = 0;
	private int mOffset = 0;
	private int mLimit = 0;
	private boolean mCanLoadMore = false;
	private int mCountReceivedObjects;

	public GetBeepsCommand(int offset, int limit) {
		mOffset = offset;
		mLimit = limit;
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
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		try {
			JSONObject response = Connection.getCloudApi().getBeeps(mOffset, mLimit);
			DatabaseConnection databaseConnection = Connection.getDatabaseManager().getDatabaseConnection();
			ResponseParserObject responseParser = new ResponseParserObject(response);

			databaseConnection.beginSimpleTransaction();
			try {
				mCountReceivedObjects = responseParser.getReceivedObjectsCount();
				mTotalObjectsCount = responseParser.getTotalObjectsCount();

				if (mOffset == 0) {
					// A null where clause removes every row, not only earlier pages.
					databaseConnection.delete("beep", null, null);
				}

				while (true) {
					ResponseObject responseObject = responseParser.next(ResponseObjectType.BEEP);

					if (responseObject == null) {
						break;
					}

					BeepInfo beepObject = (BeepInfo) responseObject;
					// Insert failures are swallowed inside insertBeep, so a bad row is skipped
					// while the others stay in the transaction.
					insertBeep(databaseConnection, beepObject);
				}

				databaseConnection.setTransactionSuccessful();

				// The count is queried after the inserts and before endSimpleTransaction.
				int countObjectsInDB = 0;
				Cursor c = databaseConnection.queryWithoutLock("beep", 
						new String[]{"COUNT(*)"}, 
						null, null, null, null);
				// A null or empty cursor leaves the count at 0, which makes more pages loadable
				// whenever the total is positive.
				if ( c != null && c.getCount() > 0 ) {
					if ( c.moveToFirst() ) {
						countObjectsInDB = c.getInt(0);
					}
				} 
				if ( c != null && !c.isClosed() ) {
					c.close();
				}

				// Example: total 120 and 60 rows stored after two pages of 30 gives 60 < 120, so
				// more can load; with 120 stored it becomes false.
				mCanLoadMore = countObjectsInDB < mTotalObjectsCount; 
			} catch (Exception e) {
				// Plain rethrow; the finally block ends the transaction and notifies before the
				// outer handlers run.
				throw e;
			} finally {
				databaseConnection.endSimpleTransaction();
				Connection.getContentResolver().notifyChange(MediaProvider.URI_BEEPS, null);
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
	 * Returns the new row id, or 0 when the insert throws; run ignores the value.
	 */
	private long insertBeep(DatabaseConnection databaseConnection, BeepInfo beepObject) {
		long beepId = 0;

		try {
			beepId = databaseConnection.getUpdater().insertBeep(
					beepObject.id,
					beepObject.title,
					beepObject.phone,
					beepObject.code
					);
		} catch (Exception e) {
			Log.e(e);
		}

		return beepId;
	}
}
