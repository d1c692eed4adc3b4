package com.zenrera.europaplustv.work.commands;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zenrera.europaplustv.MediaProvider;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The older UI's command layer against the backend stand-in: command -> CloudApi -> parser ->
 * SQLite, read back through MediaProvider, the commands sent as the screens send them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandLayerTest {
	private static final String SUCCEEDED = "succeeded", FAILED = "failed", CANCELLED = "cancelled";

	@BeforeClass
	public static void startBackend() {
		StandInServer.start();
	}

	/**
	 * DatabaseManager keeps one connection per thread for the process; Robolectric gives every test
	 * a new application and database on the same threads, so the last test's connections go. Every
	 * test starts signed out.
	 */
	@Before
	public void dropConnectionsOfEarlierTests() throws Exception {
		Field connections = DatabaseManager.class.getDeclaredField("sDatabaseConnectionsMap");
		connections.setAccessible(true);
		((Map<?, ?>) connections.get(null)).clear();
		Connection.getPrefs().setToken(null);
		Connection.updateCloudApiSession();
	}

	/** Sends the command as the screens do (async) and returns how it ended; the callback must come on the main thread. */
	private static String send(CommandBase command) throws Exception {
		return send(command, false);
	}

	private static String send(CommandBase command, boolean cancelAtOnce) throws Exception {
		final String[] result = { null };
		command.setCallback(new CommandBase.CommandCallback() {
			public void commandSucceeded(CommandBase c) { done(SUCCEEDED); }
			public void commandFailed(CommandBase c) { done(FAILED); }
			public void commandCancelled(CommandBase c) { done(CANCELLED); }

			private void done(String how) {
				result[0] = Looper.myLooper() == Looper.getMainLooper() ? how : how + " off the main thread";
			}
		});
		CommandManager.sharedManager().sendCommand(command, true);
		if (cancelAtOnce)
			CommandManager.sharedManager().cancelCommand(command);
		for (long end = System.currentTimeMillis() + 15000; result[0] == null && System.currentTimeMillis() < end; Thread.sleep(5))
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	/** One column of the rows MediaProvider gives for uri. */
	private static List<String> column(Uri uri, String column, String selection, String... args) {
		List<String> values = new ArrayList<String>();
		Cursor c = Connection.getMediaResolver().query(uri, null, selection, args.length == 0 ? null : args, "_id");
		while (c.moveToNext())
			values.add(c.getString(c.getColumnIndexOrThrow(column)));
		c.close();
		return values;
	}

	/** Registers a new account and signs in with it as the login screen does (register/auth, token into Prefs and the API session). */
	private static String signIn() throws Exception {
		String name = "listener" + System.nanoTime();
		assertEquals(SUCCEEDED, send(new RegistrationCommand(name, name + "@example.org", "secret1")));
		ResponseParserObject auth = new ResponseParserObject(
				Connection.getCloudApi().login(name + "@example.org", RegistrationCommand.encryptPassword("secret1")));
		Connection.getPrefs().setToken(auth.getSessionId());
		Connection.updateCloudApiSession();
		return name;
	}

	@Test
	public void listsLandInTheirTablesAndReadBackThroughTheViews() throws Exception {
		GetNewsCommand news = new GetNewsCommand(0, 20);
		assertEquals(SUCCEEDED, send(news));
		assertTrue(news.isCanLoadMore());
		assertEquals(SUCCEEDED, send(news = new GetNewsCommand(20, 20)));
		assertFalse(news.isCanLoadMore());
		assertEquals(26, column(MediaProvider.URI_NEWS_BANNERS, "title", null).size());
		assertEquals("Summer open-air concert announced", column(MediaProvider.URI_NEWS_BANNERS, "title", "identifier=1").get(0));

		assertEquals(SUCCEEDED, send(new GetVideosCommand(0, 20)));
		assertEquals(Arrays.asList("Night Drive", "Northern Lights", "Low Tide", "Blue Rooms (live)", "First Light", "Meadow"),
				column(MediaProvider.URI_VIDEO_BANNERS, "title", null).subList(0, 6));

		assertEquals(SUCCEEDED, send(new GetBiographiesCommand(0, 20, 0)));
		assertEquals(Arrays.asList("Nova Lane", "The Harbour Lights", "Ada Marsh", "Mirko Vale", "Aurora Field"),
				column(MediaProvider.URI_BIOGRAPHY_BANNERS, "title", null).subList(0, 5));

		// main tab through the streaming parser: top tiles, the group with its two members, the main carousel
		assertEquals(SUCCEEDED, send(new GetMainTabBannersCommand()));
		assertEquals(Arrays.asList("Premieres", "Second album", "Tickets"), column(MediaProvider.URI_MAIN_TAB_BANNERS, "title", null));
		assertEquals(Arrays.asList("Night Drive"), column(MediaProvider.URI_MAIN_TAB_BANNERS, "tb1_title", "title=?", "Premieres"));
		assertEquals(Arrays.asList("Blue Rooms (live)"), column(MediaProvider.URI_MAIN_TAB_BANNERS, "tb2_title", "title=?", "Premieres"));
		assertEquals(Arrays.asList("Summer open-air concert announced", "The Harbour Lights"), column(MediaProvider.URI_MAIN_BANNERS, "b1_title", null));
		assertEquals(7, Connection.getPrefs().PROMO_BANNER_ID);
	}

	@Test
	public void detailAndRelatedItemsOfOneObject() throws Exception {
		assertEquals(SUCCEEDED, send(new GetOneNewsCommand(3)));
		assertEquals(Arrays.asList("3"), column(MediaProvider.URI_ADDITIONAL_BANNERS, "identifier", "parent_id=-1 AND type=2"));

		assertEquals(SUCCEEDED, send(new GetBiographieCommand(201, false, true)));
		assertEquals(Arrays.asList("Nova Lane"), column(MediaProvider.URI_ADDITIONAL_BANNERS, "title", "parent_id=-1 AND type=3"));
		assertEquals(Arrays.asList("First Light", "Northern Lights"), column(MediaProvider.URI_ARTIST_DISCS, "title", "artist_id=201"));

		// the artist's news (type 2) and clips (type 1), one of each per page
		GetAdditionalBioBannersCommand related = new GetAdditionalBioBannersCommand(0, 1, 201);
		assertEquals(SUCCEEDED, send(related));
		assertTrue(related.isCanLoadMore());
		assertEquals(SUCCEEDED, send(related = new GetAdditionalBioBannersCommand(related.getNextOffset(), 1, 201)));
		assertFalse(related.isCanLoadMore());
		assertEquals(Arrays.asList("1", "3"), column(MediaProvider.URI_ADDITIONAL_BANNERS, "identifier", "parent_id=201 AND type=2"));
		assertEquals(Arrays.asList("101", "102"), column(MediaProvider.URI_ADDITIONAL_BANNERS, "identifier", "parent_id=201 AND type=1"));
	}

	@Test
	public void registerThenLoginThenProfile() throws Exception {
		String name = signIn();
		assertEquals(SUCCEEDED, send(new GetProfileCommand()));
		assertEquals(name, Connection.getPrefs().getProfileName());

		// the same e-mail again: refused, with the server's text replaced by the app's
		RegistrationCommand again = new RegistrationCommand("other", name + "@example.org", "secret2");
		assertEquals(FAILED, send(again));
		assertEquals(Connection.getContext().getString(R.string.register_error_email_already_exists), again.getErrorMessage());
	}

	@Test
	public void signedInCommentLikeAndChatMessage() throws Exception {
		String name = signIn();
		assertEquals(SUCCEEDED, send(new SendCommentCommand(2, 2, "Great news " + name)));
		assertEquals(SUCCEEDED, send(new GetCommentsCommand(0, 20, 2, 2)));
		assertTrue(column(MediaProvider.URI_COMMENTS, "text", null).contains("Great news " + name));

		assertEquals(SUCCEEDED, send(new LikeCommand(104, 1)));
		LikeCommand second = new LikeCommand(104, 1);
		assertEquals(FAILED, send(second));
		assertEquals(700, second.getError().code);
		assertEquals(Connection.getContext().getString(R.string.error_like_once_added), second.getError().description);

		assertEquals(SUCCEEDED, send(new ChatSendMessageCommand("Hello from " + name, name, 2)));
		assertEquals(SUCCEEDED, send(new GetChatMessagesCommand(0, 20)));
		assertTrue(column(MediaProvider.URI_CHAT, "message", null).contains("Hello from " + name));
	}

	@Test
	public void backgroundJobsRunInPlace() throws Exception {
		// on-air informer: synchronous, server time from the reply's Date header
		GetOnAirInfoCommand onAir = new GetOnAirInfoCommand();
		CommandManager.sharedManager().sendCommand(onAir, false);
		assertNotNull(onAir.getOnAirClip());
		assertTrue(Math.abs(onAir.getServerTime() - System.currentTimeMillis()) < 5000);
		assertTrue(onAir.getOnAirClip().endTimestamp > onAir.getServerTime());

		// notification checker: synchronous, the newest notification stored
		GetNotificationsCommand notifications = new GetNotificationsCommand();
		CommandManager.sharedManager().sendCommand(notifications, false);
		assertTrue(notifications.isCommandSucceded());
		assertEquals(Arrays.asList("Request night"), column(MediaProvider.URI_NOTIFICATIONS, "title", null));
	}

	@Test
	public void searchStoresResultsUnderItsQueryAndACancelledSearchNothing() throws Exception {
		assertEquals(SUCCEEDED, send(new SearchBannersCommand(0, 20, "nova", 0)));
		List<String> types = column(MediaProvider.URI_SEARCH_BANNERS, "type", "search_query LIKE ?", "nova");
		assertTrue(types.contains("3") && types.contains("1") && types.contains("2"));

		assertEquals(CANCELLED, send(new SearchBannersCommand(0, 20, "lights", 0), true));
		assertTrue(column(MediaProvider.URI_SEARCH_BANNERS, "type", "search_query LIKE ?", "lights").isEmpty());
	}

	@Test
	public void errorReplyAndUnreachableServerTakeTheErrorPaths() throws Exception {
		// not signed in: the server's code 300 becomes the command's error
		GetProfileCommand profile = new GetProfileCommand();
		assertEquals(FAILED, send(profile));
		assertEquals(300, profile.getError().code);
		ChatSendMessageCommand chat = new ChatSendMessageCommand("hi", "nobody", 1);
		assertEquals(FAILED, send(chat));
		assertEquals(300, chat.getError().code);

		String backend = System.getProperty("europaplus.backend");
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		System.setProperty("europaplus.backend", backend.replaceFirst(":\\d+$", ":" + closedPort));
		try {
			GetNewsCommand news = new GetNewsCommand(0, 20);
			assertEquals(FAILED, send(news));
			assertNull(news.getError());
			assertTrue(column(MediaProvider.URI_NEWS_BANNERS, "title", null).isEmpty());
		} finally {
			System.setProperty("europaplus.backend", backend);
		}
	}
}
