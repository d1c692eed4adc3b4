package com.zenrera.europaplustv.work.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zenrera.common.tools.Log;

/**
 * One thread's handle on the app database (DatabaseManager keeps one per thread). The database is
 * opened in the constructor; if that fails the connection is not ready() and must not be used.
 * Reads that "lock" hold this connection's monitor, the WithoutLock variants do not, for callers
 * that already hold it.
 */
public class DatabaseConnection {

	protected SQLiteDatabase mDatabase = null;

	/**
	 * A failed open is only logged, leaving mDatabase null, so ready() is false and every other
	 * method would throw.
	 */
	public DatabaseConnection(SQLiteOpenHelper helper, boolean readonly) {
		try {
			mDatabase = readonly ? helper.getReadableDatabase() : helper.getWritableDatabase();
		} catch (SQLiteException e) {
			Log.e("DB", "Can not open database", e);
		}
	}

	/**
	 * Runs each statement of the patch in order; the first failing one throws and stops the rest.
	 */
	public static void execPatch(SQLiteDatabase db, String[] patch) {
		for (String sql : patch) {
			db.execSQL(sql);
		}
	}

	/**
	 * Also false once the database has been closed.
	 */
	public boolean ready() {
		return mDatabase != null && mDatabase.isOpen();
	}

	/**
	 * Called once by DatabaseManager on a ready connection before it is handed out.
	 */
	public void init() {
	}

	/**
	 * Does nothing in this class.
	 */
	public void tempClear() {
	}

	/**
	 * Removes every row, without taking this connection's lock.
	 */
	public void clearTable(String dbTableName) {
		mDatabase.delete(dbTableName, null, null);
	}

	/**
	 * Does nothing in this class.
	 */
	public void clearTempData() {
	}

	/**
	 * The database's writer; subclasses that own one return it.
	 */
	public EPDatabaseConnection.DatabaseUpdater getUpdater() {
		return null;
	}

	/**
	 * Calls may nest; work commits only if every level was marked successful before its end.
	 */
	public void beginSimpleTransaction() {
		mDatabase.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDatabase.setTransactionSuccessful();
	}

	/**
	 * Commits when setTransactionSuccessful was called since the begin, otherwise rolls back.
	 */
	public void endSimpleTransaction() {
		mDatabase.endTransaction();
	}

	/**
	 * Binds null for a null value, so a reused statement never keeps an old string there.
	 */
	public void bindString(SQLiteStatement statement, int index, String value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindString(index, value);
		}
	}

	/**
	 * Locked read; the HAVING clause is always null.
	 */
	public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String orderBy, String limit) {
		return mDatabase.query(table, columns, selection, selectionArgs, groupBy, null, orderBy, limit);
	}

	/**
	 * Unlocked read for callers already holding the monitor; GROUP BY and HAVING are always null.
	 */
	public Cursor queryWithoutLock(String table, String[] columns, String selection, String[] selectionArgs,
			String orderBy, String limit) {
		return mDatabase.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
	}

	/**
	 * Takes the lock by default.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return rawQuery(sql, selectionArgs, false);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs, boolean withoutLock) {
		if (withoutLock) {
			return mDatabase.rawQuery(sql, selectionArgs);
		}
		synchronized (this) {
			return mDatabase.rawQuery(sql, selectionArgs);
		}
	}

	/**
	 * Returns the new row id, or -1 when the row could not be inserted.
	 */
	public synchronized long insert(String table, ContentValues values) {
		return mDatabase.insert(table, null, values);
	}

	public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDatabase.update(table, values, whereClause, whereArgs);
	}

	public synchronized int delete(String table, String whereClause, String[] whereArgs) {
		return mDatabase.delete(table, whereClause, whereArgs);
	}
}
