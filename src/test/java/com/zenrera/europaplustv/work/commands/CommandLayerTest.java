/*
 * Sends each command through CommandManager against the backend StandInServer starts once for the
 * class, then reads what was stored back through the media resolver. Asynchronous sends are
 * awaited by idling the main looper until a callback arrives, and that callback must land on the
 * main thread. Synchronous sends finish inside sendCommand. Some tests point europaplus.backend at
 * a one-off socket or a closed port and restore it in finally, so later tests reach the shared
 * backend again.
 */
package com.zenrera.europaplustv.work.commands;

import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.zenrera.europaplustv.MediaProvider;
import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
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
		// The return value is unused. Tests that change the backend save and restore the
		// europaplus.backend property instead.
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

	/**
	 * With cancelAtOnce the command is cancelled right after it is queued.
	 */
	private static String send(CommandBase command, boolean cancelAtOnce) throws Exception {
		final String[] result = { null };
		command.setCallback(new CommandBase.CommandCallback() {
			public void commandSucceeded(CommandBase c) { done(SUCCEEDED); }
			public void commandFailed(CommandBase c) { done(FAILED); }
			public void commandCancelled(CommandBase c) { done(CANCELLED); }

			private void done(String how) {
				// A callback off the main thread gets a suffix, so the equality checks against the
				// plain outcomes fail.
				result[0] = Looper.myLooper() == Looper.getMainLooper() ? how : how + " off the main thread";
			}
		});
		CommandManager.sharedManager().sendCommand(command, true);
		if (cancelAtOnce)
			CommandManager.sharedManager().cancelCommand(command);
		// Waits up to 15 seconds, idling the main looper every 5 ms so posted callbacks run. On
		// timeout null is returned and the caller's check fails.
		for (long end = System.currentTimeMillis() + 15000; result[0] == null && System.currentTimeMillis() < end; Thread.sleep(5))
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	/** One column of the rows MediaProvider gives for uri. */
	private static List<String> column(Uri uri, String column, String selection, String... args) {
		List<String> values = new ArrayList<String>();
		// Ordering by _id gives rows in insertion order. No args means null selection arguments.
		Cursor c = Connection.getMediaResolver().query(uri, null, selection, args.length == 0 ? null : args, "_id");
		while (c.moveToNext())
			values.add(c.getString(c.getColumnIndexOrThrow(column)));
		c.close();
		return values;
	}

	@Test
	public void detailAndRelatedItemsOfOneObject() throws Exception {
		assertEquals(SUCCEEDED, send(new GetOneNewsCommand(3)));
		// A single news item is stored as an extra banner with parent_id -1 and type 2.
		assertEquals(Arrays.asList("3"), column(MediaProvider.URI_ADDITIONAL_BANNERS, "identifier", "parent_id=-1 AND type=2"));

		assertEquals(SUCCEEDED, send(new GetBiographieCommand(201, false, true)));
		assertEquals(Arrays.asList("Nova Lane"), column(MediaProvider.URI_ADDITIONAL_BANNERS, "title", "parent_id=-1 AND type=3"));
		assertEquals(Arrays.asList("First Light", "Northern Lights"), column(MediaProvider.URI_ARTIST_DISCS, "title", "artist_id=201"));

		// the artist's news (type 2) and clips (type 1), one of each per page
		GetAdditionalBioBannersCommand related = new GetAdditionalBioBannersCommand(0, 1, 201);
		// With a page size of 1 the first page reports more. The second page, started from
		// getNextOffset, is the last.
		assertEquals(SUCCEEDED, send(related));
		assertTrue(related.isCanLoadMore());
		assertEquals(SUCCEEDED, send(related = new GetAdditionalBioBannersCommand(related.getNextOffset(), 1, 201)));
		assertFalse(related.isCanLoadMore());
		// Rows from both pages accumulate under parent_id 201, two news and two clips, rather than
		// the second page replacing the first.
		assertEquals(Arrays.asList("1", "3"), column(MediaProvider.URI_ADDITIONAL_BANNERS, "identifier", "parent_id=201 AND type=2"));
		assertEquals(Arrays.asList("101", "102"), column(MediaProvider.URI_ADDITIONAL_BANNERS, "identifier", "parent_id=201 AND type=1"));
	}

	@Test
	public void registrationOfATakenEmailIsRefusedWithTheAppsText() throws Exception {
		// The backend keeps its state for the whole class, so a fresh name and email make sure the
		// first registration is new.
		String name = "listener" + System.nanoTime();
		assertEquals(SUCCEEDED, send(new RegistrationCommand(name, name + "@example.org", "secret1")));
		RegistrationCommand again = new RegistrationCommand("other", name + "@example.org", "secret2");
		assertEquals(FAILED, send(again));
		assertEquals(Connection.getContext().getString(R.string.register_error_email_already_exists), again.getErrorMessage());
	}

	@Test
	public void backgroundJobsRunInPlace() throws Exception {
		// on-air informer: synchronous, server time from the reply's Date header
		GetOnAirInfoCommand onAir = new GetOnAirInfoCommand();
		// false runs the command on this thread, so its results are readable as soon as
		// sendCommand returns.
		CommandManager.sharedManager().sendCommand(onAir, false);
		assertNotNull(onAir.getOnAirClip());
		// The backend runs locally, so its Date header lies within 5 seconds of the test's clock.
		assertTrue(Math.abs(onAir.getServerTime() - System.currentTimeMillis()) < 5000);
		// The clip is still on air, because it ends after the server time.
		assertTrue(onAir.getOnAirClip().endTimestamp > onAir.getServerTime());

		// notification checker: synchronous, the newest notification stored
		GetNotificationsCommand notifications = new GetNotificationsCommand();
		CommandManager.sharedManager().sendCommand(notifications, false);
		assertTrue(notifications.isCommandSucceded());
		assertEquals(Arrays.asList("Request night"), column(MediaProvider.URI_NOTIFICATIONS, "title", null));
	}

	/** HTTP dates are English whatever the month: a September Date header (a bare server gives it). */
	@Test
	public void onAirServerTimeIsReadFromASeptemberDateHeader() throws Exception {
		String backend = System.getProperty("europaplus.backend");
		// A bare socket answers the single request with a fixed Date header and closes the
		// connection.
		try (final ServerSocket server = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket client = server.accept()) {
					client.getInputStream().read(new byte[8192]);
					String body = "{\"code\":0,\"data\":null}";
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\nDate: Mon, 02 Sep 2024 10:00:00 GMT\r\nContent-Length: "
							+ body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.US_ASCII));
				} catch (IOException e) {
					// The lambda cannot throw a checked IOException, so it is wrapped.
					throw new UncheckedIOException(e);
				}
			}).start();
			System.setProperty("europaplus.backend", "http://127.0.0.1:" + server.getLocalPort());
			GetOnAirInfoCommand onAir = new GetOnAirInfoCommand();
			CommandManager.sharedManager().sendCommand(onAir, false);
			// 2024-09-02 10:00:00 GMT is 1725271200 seconds after the epoch, so 1725271200000 ms.
			assertEquals(1725271200000L, onAir.getServerTime());
		} finally {
			System.setProperty("europaplus.backend", backend);
		}
	}

	@Test
	public void aCancelledSearchStoresNothing() throws Exception {
		assertEquals(CANCELLED, send(new SearchBannersCommand(0, 20, "lights", 0), true));
		// LIKE with no wildcard matches only the exact query text "lights".
		assertTrue(column(MediaProvider.URI_SEARCH_BANNERS, "type", "search_query LIKE ?", "lights").isEmpty());
	}

	@Test
	public void aSearchCountsItsOwnRowsOnlyForMorePages() throws Exception {
		// A broad search first fills the search table with rows of another query. The page-size-1
		// "lights" search must still judge more pages from its own rows.
		assertEquals(SUCCEEDED, send(new SearchBannersCommand(0, 50, "a", 0)));
		SearchBannersCommand lights = new SearchBannersCommand(0, 1, "lights", 0);
		assertEquals(SUCCEEDED, send(lights));
		assertTrue(lights.isCanLoadMore());
	}

	@Test
	public void errorReplyAndUnreachableServerTakeTheErrorPaths() throws Exception {
		// not signed in: the server's code 300 becomes the command's error
		GetProfileCommand profile = new GetProfileCommand();
		assertEquals(FAILED, send(profile));
		assertEquals(300, profile.getError().code);
		// The chat send fails with the same code when signed out.
		ChatSendMessageCommand chat = new ChatSendMessageCommand("hi", "nobody", 1);
		assertEquals(FAILED, send(chat));
		assertEquals(300, chat.getError().code);

		String backend = System.getProperty("europaplus.backend");
		// Opening and closing a socket yields a port with nothing listening on it.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		// Only the trailing port of the backend url is replaced.
		System.setProperty("europaplus.backend", backend.replaceFirst(":\\d+$", ":" + closedPort));
		try {
			GetNewsCommand news = new GetNewsCommand(0, 20);
			assertEquals(FAILED, send(news));
			// A connection failure leaves no server error on the command, unlike the code 300
			// replies above, and no news is stored.
			assertNull(news.getError());
			assertTrue(column(MediaProvider.URI_NEWS_BANNERS, "title", null).isEmpty());
		} finally {
			System.setProperty("europaplus.backend", backend);
		}
	}
}
