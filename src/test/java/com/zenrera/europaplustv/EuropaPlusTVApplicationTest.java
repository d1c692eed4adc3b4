/*
 * Checks under Robolectric that application startup wires up the shared singletons, and that the
 * database behind the media provider answers reads and writes. Connection, Prefs and the database
 * manager are process-wide while Robolectric gives each test a fresh application. For that reason
 * each test picks its rows by identifiers it inserted itself, such as 501, 502 or push id 77,
 * rather than by counting whole tables.
 */
package com.zenrera.europaplustv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.europaplustv.work.db.DatabaseConnection;
import com.zenrera.europaplustv.work.db.EPDatabaseConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the application's onCreate starts: Connection (preferences, API session, database behind
 * MediaProvider) and the image loader.
 */
@RunWith(RobolectricTestRunner.class)
public class EuropaPlusTVApplicationTest {

	@Test
	public void onCreateSetsUpConnectionPrefsAndImageLoader() {
		// The application Robolectric created for this test; getApp and Connection's context must
		// both be this very instance.
		EuropaPlusTVApplication app = (EuropaPlusTVApplication) RuntimeEnvironment.getApplication();
		assertSame(app, EuropaPlusTVApplication.getApp());
		assertSame(app, Connection.getContext());
		assertTrue(ImageLoader.getInstance().isInited());

		// Prefs is a process singleton, so under Robolectric it may hold the first test's context
		Prefs prefs = EuropaPlusTVApplication.getPreferences();
		assertSame(Connection.getPrefs(), prefs);
		// Round-trips a token and credentials through Prefs. Clearing the token afterwards must
		// leave the singleton unauthorized, which later tests also rely on.
		prefs.setToken("token-1");
		prefs.setAuth("a@b.example", "pw");
		assertEquals("token-1", prefs.getToken());
		assertEquals("pw", prefs.getAuth().second);
		prefs.setToken(null);
		assertFalse(prefs.isAuthorized());
	}

	@Test
	public void databaseOpensWithSchemaAndProviderAnswersTablesAndViews() {
		DatabaseConnection db = Connection.getDatabaseManager().getDatabaseConnection();
		assertTrue(db.ready());
		// Only the identifier, title and type are checked below. The other positional arguments
		// just have to satisfy the insert's signature.
		db.getUpdater().insertNewsBanner(501, "News", EPDatabaseConnection.BannerType.NEWS, 0, 10, 20, 3, "/n.jpg", 4);
		db.getUpdater().insertVideoBanner(502, "Clip", EPDatabaseConnection.BannerType.VIDEO, 0, 10, 3, "/c.jpg", "Band", "/c.mp4", 5);

		// Reads the table through the media resolver: the IN selection must return exactly the two
		// rows just inserted.
		Cursor table = Connection.getMediaResolver().query(MediaProvider.URI_BANNERS, new String[] {"identifier", "title"},
				"identifier IN (501,502)", null, "identifier");
		assertEquals(2, table.getCount());
		table.close();
		// a view, through the provider the manifest declares
		Cursor view = Connection.getContentResolver().query(MediaProvider.URI_NEWS_BANNERS, null, "identifier=501", null, null);
		assertTrue(view.moveToFirst());
		assertEquals("News", view.getString(view.getColumnIndex("title")));
		assertEquals(1, view.getCount());
		view.close();
	}

	@Test
	public void providerWritesReachTablesAndNotify() {
		Connection.AbsMediaResolver resolver = Connection.getMediaResolver();
		ContentValues cv = new ContentValues();
		cv.put("push_id", 77L);
		cv.put("object_id", 9L);
		cv.put("title", "New clip");
		Uri row = resolver.insert(MediaProvider.URI_NOTIFICATIONS, cv);
		// Robolectric records notified URIs in order, so index 0 is the notification from this
		// insert.
		assertEquals(MediaProvider.URI_NOTIFICATIONS, shadowOf(Connection.getContentResolver()).getNotifiedUris().get(0).uri);

		cv = new ContentValues();
		cv.put("is_showed", 1L);
		// The new row's _id is the last path segment of the URI that insert returned; exactly one
		// row is updated.
		assertEquals(1, resolver.update(MediaProvider.URI_NOTIFICATIONS, cv, "_id=" + row.getLastPathSegment(), null));
		Cursor c = resolver.query(MediaProvider.URI_NOTIFICATIONS, new String[] {"is_showed"}, "push_id=77", null, null, "1");
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(0));
		c.close();

		assertEquals(1, resolver.delete(MediaProvider.URI_NOTIFICATIONS, "push_id=77", null));
		// A second delete with the same selection returns 0, which shows the first one really
		// removed the row.
		assertEquals(0, resolver.delete(MediaProvider.URI_NOTIFICATIONS, "push_id=77", null));
		// views are read-only
		assertNull(resolver.insert(MediaProvider.URI_NEWS_BANNERS, cv));
	}

	@Test(expected = IllegalArgumentException.class)
	public void providerRejectsUrisWithoutTable() {
		// A URI with no table behind it makes the query throw IllegalArgumentException rather than
		// return a cursor.
		Connection.getMediaResolver().query(MediaProvider.URI_INTERNAL_LINK, null, null, null, null);
	}
}
