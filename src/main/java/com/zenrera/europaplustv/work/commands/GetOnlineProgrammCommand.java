/*
 * Refreshes the stored broadcast schedule from the server. The whole programm table is rewritten
 * only when the number of items received differs from the number of rows stored for today. The
 * network call completes first. Then the row count, the delete and the inserts run inside one
 * transaction, and observers of MediaProvider.URI_ONLINE_PROGRAMM are notified after it ends,
 * whether or not it was marked successful.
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
import com.zenrera.europaplustv.tool.Utils;
import com.zenrera.europaplustv.work.CloudApi;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;

import java.util.TimeZone;

import org.json.JSONObject;

public class GetOnlineProgrammCommand extends CommandBase {

	/**
	 * Returns the inserted row id, or 0 when the insert throws. The error is logged and swallowed,
	 * so one bad item does not abort the transaction, and run() ignores the id.
	 */
	private long insertClip(DatabaseConnection db, ResponseParserObject.OnAirClipInfo clipObject) {
		long id = 0;

		try {
			id = db.getUpdater().insertProgrammItem(clipObject.startTime,
					clipObject.duration, clipObject.dayTimestamp,
					clipObject.name, clipObject.adUrl,
					clipObject.startTimestamp);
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
			JSONObject data = Connection.getCloudApi().getOnlineProgramm();
			
			ResponseParserObject parser = new ResponseParserObject(data);
			DatabaseConnection db = Connection.getDatabaseManager()
					.getDatabaseConnection();

			db.beginSimpleTransaction();
			try {
				// day timestamp in seconds
				final long dayTimestampMilliseconds = Utils.startOfDay(System
						.currentTimeMillis(), TimeZone.getDefault());
				// The start of the current local day, converted from milliseconds to seconds for
				// matching against the date column. For example, 86,400,000 becomes 86,400.
				final long currentDayTimestamp = dayTimestampMilliseconds / 1000;

				final int countReceivedObjects = parser.getReceivedObjectsCount();
				boolean needInsertObjects = false;
				
				// Stays 0 when the cursor is null or empty, so any non-empty server list then
				// counts as different and gets written.
				int countObjectsInDB = 0;
				
				Cursor c = db.queryWithoutLock(
						"programm", new String[]{"COUNT(*)"}, "date=" + currentDayTimestamp, null, null, null);
				
				if (c != null) {
					if (c.getCount() > 0) {
						if (c.moveToFirst()) {
							countObjectsInDB = c.getInt(0); 
						}
					}
				}

				// The count cursor is closed before the delete and inserts, so it is not held open
				// while the table is rewritten.
				if (c != null && !c.isClosed()) {
					c.close();
					c = null;
				}
				
				// replace today's programme only when the server sent a different number of items
				if (countReceivedObjects > 0) {
					// For example, 24 rows stored for today and 25 received triggers a rewrite. 24
					// stored and 24 received leaves the table alone, even if the items differ. 0
					// received never triggers one, so an empty response keeps the old schedule.
					if (countReceivedObjects!=countObjectsInDB)
						needInsertObjects = true;
					else 
						needInsertObjects = false;
				}

				if (needInsertObjects) {
					// Deletes every row, not just today's, before the received items are inserted.
					db.delete("programm", null, null);
					for (ResponseParserObject.ResponseObject programmObject = parser
							.next(ResponseParserObject.ResponseObjectType.ON_AIR_CLIP); programmObject != null; programmObject = parser
							.next(ResponseParserObject.ResponseObjectType.ON_AIR_CLIP)) {
						ResponseParserObject.OnAirClipInfo o = (ResponseParserObject.OnAirClipInfo) programmObject;
						insertClip(db, o);
					}
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Log.e(e);
				// Rethrowing skips setTransactionSuccessful, so the transaction ends without being
				// marked successful and the outer handlers report the failure.
				throw e;
			} finally {
				db.endSimpleTransaction();
				Connection.getContentResolver().notifyChange(
						MediaProvider.URI_ONLINE_PROGRAMM, null);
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
		} catch (SQLiteDiskIOException e) { // I/O problems
			Log.e(e);
			// showing the I/O error message
			createError(CloudApi.ERROR.ERROR_CODE_SQLITE_DISK_IO_EXCEPTION, null);
		} catch (Exception e) {
			Log.e(e);
		}

		// All caught exceptions end here. The SQLite cases have already handed their error code to
		// createError.
		commandFailed();
	}
}
