package com.zenrera.europaplustv;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseConnection;
import com.zenrera.europaplustv.work.db.EPDatabaseConnection.Tables;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The app database's tables and views as content URIs: content://AUTHORITY/&lt;table or view&gt;.
 * Each call uses the calling thread's connection from Connection.getDatabaseManager(), so
 * setContext must have run. Writes notify observers of the URI through Connection's resolver;
 * views are read-only. URI_ARTIST_ADDITIONAL_INFO and URI_INTERNAL_LINK are only notified, they
 * have no data.
 */
public class MediaProvider extends ContentProvider {

	/**
	 * source() refuses any URI whose authority differs from this.
	 */
	public static final String AUTHORITY = "com.zenrera.europaplustv.media";

	public static final Uri URI_BANNERS = uri(Tables.BANNER);
	public static final Uri URI_FAVORITES = uri(Tables.FAVORITES);
	public static final Uri URI_COMMENTS = uri(Tables.COMMENT);
	public static final Uri URI_SEARCH_BANNERS = uri(Tables.SEARCH);
	public static final Uri URI_ADDITIONAL_BANNERS = uri(Tables.ADDITIONAL_BANNER);
	public static final Uri URI_NOTIFICATIONS = uri(Tables.NOTIFICATION);
	public static final Uri URI_BEEPS = uri(Tables.BEEP);
	public static final Uri URI_ARTIST_DISCS = uri(Tables.ARTIST_DISC);
	public static final Uri URI_CHAT = uri(Tables.CHAT_MESSAGE);
	public static final Uri URI_ONLINE_PROGRAMM = uri(Tables.PROGRAMM);
	public static final Uri URI_MAIN_TAB_BANNERS = uri(Tables.MAIN_TAB_BANNERS);
	public static final Uri URI_MAIN_BANNERS = uri(Tables.MAIN_BANNERS);
	public static final Uri URI_VIDEO_BANNERS = uri(Tables.VIDEO_BANNERS);
	public static final Uri URI_NEWS_BANNERS = uri(Tables.NEWS_BANNERS);
	public static final Uri URI_BIOGRAPHY_BANNERS = uri(Tables.BIOGRAPHY_BANNERS);
	/**
	 * Not in SOURCES, so source() throws for them. They serve only as notifyChange targets for
	 * observers.
	 */
	public static final Uri URI_ARTIST_ADDITIONAL_INFO = uri("artist_additional_info");
	public static final Uri URI_INTERNAL_LINK = uri("internal_link");

	/**
	 * The only names that reach the database calls as table or view names; any other last segment
	 * is refused.
	 */
	private static final Set<String> SOURCES = new HashSet<String>(Arrays.asList(
			Tables.BANNER, Tables.FAVORITES, Tables.COMMENT, Tables.SEARCH, Tables.ADDITIONAL_BANNER,
			Tables.NOTIFICATION, Tables.BEEP, Tables.ARTIST_DISC, Tables.CHAT_MESSAGE, Tables.PROGRAMM,
			Tables.MAIN_TAB_BANNERS, Tables.MAIN_BANNERS, Tables.VIDEO_BANNERS, Tables.NEWS_BANNERS,
			Tables.BIOGRAPHY_BANNERS));

	private static MediaProvider sInstance = null;

	private static Uri uri(String path) {
		return Uri.parse("content://" + AUTHORITY + "/" + path);
	}

	/**
	 * The instance the system created from the manifest once its onCreate ran, else a new one.
	 */
	public static synchronized MediaProvider getInstance() {
		// Before the system has created the provider, this makes a plain instance. onCreate later
		// replaces it, so two calls may return different objects.
		if (sInstance == null) {
			sInstance = new MediaProvider();
		}
		return sInstance;
	}

	@Override
	public boolean onCreate() {
		synchronized (MediaProvider.class) {
			// Takes the same class lock as getInstance, so the two never interleave.
			sInstance = this;
		}
		return true;
	}

	private static String source(Uri uri) {
		String name = uri.getLastPathSegment();
		// Exactly one path segment is allowed. A row URI such as the ".../<table>/5" that insert
		// returns is refused here.
		if (!AUTHORITY.equals(uri.getAuthority()) || uri.getPathSegments().size() != 1 || !SOURCES.contains(name)) {
			throw new IllegalArgumentException("Unknown uri: " + uri);
		}
		return name;
	}

	/**
	 * Null when the database could not be opened.
	 */
	private static DatabaseConnection database() {
		DatabaseConnection connection = Connection.getDatabaseManager().getDatabaseConnection();
		// A connection that is not ready counts as none.
		return (connection != null && connection.ready()) ? connection : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// No grouping and no limit.
		return query(uri, projection, selection, selectionArgs, null, sortOrder, null);
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
		return query(uri, projection, selection, selectionArgs, null, sortOrder, limit);
	}

	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String groupBy, String sortOrder, String limit) {
		String source = source(uri);
		DatabaseConnection db = database();
		// Returns a null cursor when the database is unavailable, so callers must check for it.
		return db == null ? null : db.query(source, projection, selection, selectionArgs, groupBy, sortOrder, limit);
	}

	@Override
	public String getType(Uri uri) {
		// Always the directory type, because single-row URIs are refused.
		return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + source(uri);
	}

	/**
	 * Returns the new row's URI, or null when nothing was inserted.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String source = source(uri);
		DatabaseConnection db = database();
		// -1 also stands for a missing database, so both cases return null and notify no one.
		long id = db == null ? -1 : db.insert(source, values);
		if (id == -1) {
			return null;
		}
		// Observers are told only once a row exists.
		Connection.getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String source = source(uri);
		DatabaseConnection db = database();
		int count = db == null ? 0 : db.update(source, values, selection, selectionArgs);
		// No notification when nothing changed or the database was unavailable.
		if (count > 0) {
			Connection.getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String source = source(uri);
		DatabaseConnection db = database();
		int count = db == null ? 0 : db.delete(source, selection, selectionArgs);
		if (count > 0) {
			Connection.getContentResolver().notifyChange(uri, null);
		}
		return count;
	}
}
