/*
 * Keeps the app-wide services (context, preferences, cloud API, media resolver, database manager)
 * in static fields, and resolves storage directories. setContext must run first: until then every
 * getter returns null except getMediaResolver, which returns a resolver that answers every call
 * with null or 0. Each directory helper hands back a File only after making sure the directory
 * exists and is writable, and returns null otherwise. The type also registers as a
 * BroadcastReceiver, but onReceive has an empty body.
 */
package com.zenrera.europaplustv.work;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.MediaProvider;
import com.zenrera.europaplustv.work.db.EPDatabaseManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;

public class Connection extends BroadcastReceiver {

	public final static String CONTENT_PATH = "_data";
	public final static String FAVORITES_CONTENT_PATH = "_favorites_data";
	public final static String THUMBS_PATH = "_files";
	public final static String USERS_PATH = "_users";	

	public static String REQUEST_W = "sdf";
		
	private static Context sContext = null;
	private static CloudApi sCloudApi = null;
	private static Database sDatabase = null;
	private static Prefs sPrefs = null;
	/**
	 * Starts as the null resolver so that callers running before setContext get null cursors and
	 * zero counts instead of dereferencing a null resolver.
	 */
	private static AbsMediaResolver sMediaResolver  = new NullMediaResolver();
	private static EPDatabaseManager sDatabaseManager = null;
	
	public static synchronized Context getContext() {
		return sContext;
	}
	
	public static synchronized CloudApi getCloudApi() {
		return sCloudApi;
	}
	
	public static synchronized Prefs getPrefs() {
		return sPrefs;
	}
	
	public static synchronized AbsMediaResolver getMediaResolver() {
		return sMediaResolver;
	}
	
	/**
	 * Order matters: sPrefs must be set before updateCloudApiSession reads the token from it.
	 * Calling this again replaces every service, and building a new MediaResolver runs
	 * MediaProvider.onCreate again.
	 */
	public static synchronized void setContext(Context context) {
		sContext = context;
		sPrefs = Prefs.getInstance(sContext);
		sCloudApi = CloudApi.getInstance();
		sMediaResolver = new MediaResolver();
		sDatabaseManager = new EPDatabaseManager();
		updateCloudApiSession();
	}
	
	/**
	 * Pushes the token stored in preferences into the cloud API, so it can be called again after
	 * the stored token changes. It does nothing while sCloudApi is still null.
	 */
	public static synchronized void updateCloudApiSession() {
		if (sCloudApi != null) {
			sCloudApi.setSessionId(sPrefs.getToken());
		}
	}

	/**
	 * Needs setContext to have run first; with a null sContext this throws NullPointerException.
	 */
	public static ContentResolver getContentResolver() {
		return sContext.getContentResolver();
	}
	
	public static EPDatabaseManager getDatabaseManager() {
		return sDatabaseManager;
	}
	
	/**
	 * SERVICE_VERSION_UPDATE_REQUIRED also counts as available, so only a missing, disabled or
	 * invalid installation returns false.
	 */
	public static boolean isGooglePlayServicesAvailable() {
	    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(Connection.getContext());
	    return (status == ConnectionResult.SUCCESS || status == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
	}
	
	/**
	 * Resolves "<internal files dir>/db". It returns null when internal storage is unusable, or
	 * when the subdirectory can neither be found nor created, or cannot be written.
	 */
	public static File getDatabaseDir() {
		File result = getInternalStorage();
		Log.i("App", "DB path: "+(result != null ? result.getAbsolutePath() : null));
		if (result != null) {
			result = new File(result, "db");
			if (!result.exists() && !result.mkdirs()) {
				result = null;
			} else {
				if (!result.canWrite()) {
					result = null;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same checks as getDatabaseDir, but for a "favorites" subdirectory of getExternalStorage,
	 * which may be the internal cache directory.
	 */
	public static File getFavoritesCacheDir() {
		File result = getExternalStorage();
		if (result != null) {
			result = new File(result, "favorites");
			if (!result.exists() && !result.mkdirs()) {
				result = null;
			} else {
				if (!result.canWrite()) {
					result = null;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the external storage root itself (no subdirectory), created if needed, or null if it
	 * is missing or not writable.
	 */
	public static File getFilesDir() {
		File result = getExternalStorage();
		if (result != null) {
			if (!result.exists() && !result.mkdirs()) {
				result = null;
			} else {
				if (!result.canWrite()) {
					result = null;
				}
			}
		}
		return result;
	}
	
	/**
	 * Falls back to the app's internal cache directory when the platform reports no external files
	 * directory, so the result is not null in normal operation. The caller still has to check
	 * writability.
	 */
	public static File getExternalStorage() {
		File result = sContext.getExternalFilesDir(null);
		if (result == null) {
			result = sContext.getCacheDir();
		}
		return result;
	}
	
	public static File getInternalStorage() {
		File result = sContext.getFilesDir();
		if (result != null) {
			if (!result.exists() && !result.mkdirs()) {
				result = null;
			} else {
				if (!result.canWrite()) {
					result = null;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns the platform's system root directory as reported by Environment.
	 */
	public static File getInternalRootStorage() {
		return Environment.getRootDirectory();
	}


	// INNER CLASSES	
	public interface AbsMediaResolver {
	
		/**
		 * Mirrors the ContentProvider query/insert/update/delete/getType signatures, plus
		 * overloads that add a row limit, or a groupBy and a limit.
		 */
		Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);
		Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit);
		Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String groupBy, String sortOrder, String limit);
		String getType(Uri uri);
		int delete(Uri uri, String where, String[] selectionArgs);
		Uri insert(Uri uri, ContentValues values);
		int update(Uri uri, ContentValues values, String selection, String[] selectionArgs);

	}

	/**
	 * Placeholder used before setContext: every query, insert and getType call returns null, and
	 * delete and update report 0 rows.
	 */
	public static class NullMediaResolver implements AbsMediaResolver {
		
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
			return null;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String groupBy, String sortOrder, String limit) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] selectionArgs) {
			return 0;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
		
	}
	
	/**
	 * Forwards every call directly to the MediaProvider singleton, bypassing a ContentResolver.
	 */
	public static class MediaResolver implements AbsMediaResolver {

		private MediaProvider sMediaProvider = null;

		public MediaResolver() {
			sMediaProvider = MediaProvider.getInstance();
			// The provider instance is obtained with getInstance rather than created by the
			// system, so onCreate is invoked here by hand before any query is forwarded.
			sMediaProvider.onCreate();
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return sMediaProvider.query(uri, projection, selection, selectionArgs, sortOrder);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
			return sMediaProvider.query(uri, projection, selection, selectionArgs, sortOrder, limit);
		}
		
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String groupBy, String sortOrder, String limit) {
			return sMediaProvider.query(uri, projection, selection, selectionArgs, groupBy, sortOrder, limit);
		}

		@Override
		public String getType(Uri uri) { 
			return sMediaProvider.getType(uri);
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return sMediaProvider.delete(uri, selection, selectionArgs);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return sMediaProvider.insert(uri, values);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return sMediaProvider.update(uri, values, selection, selectionArgs);
		}
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
	}

		

}
