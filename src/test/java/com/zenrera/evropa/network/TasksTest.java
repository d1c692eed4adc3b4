package com.zenrera.evropa.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;

import com.zenrera.evropa.entity.database.Artist;
import com.zenrera.evropa.entity.database.ClipType;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.helpers.PreferenceHelper;
import com.zenrera.evropa.network.eventbus.ClipsCount;
import com.zenrera.evropa.network.eventbus.CommentCount;
import com.zenrera.evropa.network.eventbus.NewsCount;
import com.zenrera.evropa.network.response.CommentSendResponse;
import com.zenrera.evropa.network.response.sign.LogoutResponse;
import com.zenrera.evropa.network.response.sign.ProfileResponse;
import com.zenrera.evropa.network.response.sign.SignInResponse;
import com.zenrera.evropa.network.response.sign.SignUpResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The current UI's network calls as its screens make them (Tasks), against the backend stand-in:
 * what each stores in the database or posts on the event bus, the error paths, and the reply
 * cache.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /** Everything posted on the default bus while a test runs. */
    public static class Events {
        final BlockingQueue<Object> posted = new LinkedBlockingQueue<>();

        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }

        <T> T next(Class<T> type) throws InterruptedException {
            for (Object event; (event = posted.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (type.isInstance(event)) return type.cast(event);
            }
            throw new AssertionError("no " + type.getSimpleName() + " posted");
        }
    }

    private final Events events = new Events();
    private PreferenceHelper prefs;

    @Before
    public void setUp() {
        StandInServer.start();
        prefs = HelperFactory.getPreferenceHelper();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        StandInServer.start();
    }

    @Test
    public void listsOfTheSectionsAreStored() throws Exception {
        Tasks.getNews(0);
        assertEquals(26, events.next(NewsCount.class).getCount());
        await(() -> DatabaseHelper.getNewsCount() == 20);

        Tasks.getVideoCategories();
        await(() -> DatabaseHelper.getClipTypes().size() == 3);
        ClipType hits = DatabaseHelper.getClipTypes().get(0);
        Tasks.getClipsByType(0, hits.getId());
        ClipsCount clipsCount = events.next(ClipsCount.class);
        assertEquals(hits.getId(), clipsCount.getTypeId());
        assertEquals(23, clipsCount.getCount());
        await(() -> DatabaseHelper.getClipsByType(hits.getId()).size() == 20);

        Tasks.getArtists(0, 20, "");
        // the count is stored with the reply (the database may hold the artists from before)
        await(() -> prefs.getArtistsCount() == 25 && DatabaseHelper.getArtistsCount() == 20);
        Artist artist = DatabaseHelper.getArtistById(201);
        assertEquals("Pop", artist.getGenre().get(0).getName());
        assertEquals("Northern Lights", artist.getDisc().get(1).getName());
    }

    @Test
    public void accountIsRegisteredSignedInReadAndSignedOut() throws Exception {
        String email = "net-" + System.nanoTime() + "@example.org";
        Tasks.register("Net", email, "secret1");
        assertTrue(events.next(SignUpResponse.class).isSuccessful());

        Tasks.login(email, "secret1", true);
        SignInResponse signIn = events.next(SignInResponse.class);
        assertTrue(signIn.isSuccessful());
        prefs.setToken(signIn.getToken());

        Tasks.getProfile();
        assertTrue(events.next(ProfileResponse.class).isSuccessful());
        assertEquals(email, DatabaseHelper.getUser().getEmail());

        Tasks.logout();
        assertTrue(events.next(LogoutResponse.class).isSuccessful());
        assertEquals("", prefs.getToken());
        assertNull(DatabaseHelper.getUser());
    }

    @Test
    public void sentCommentComesBackWhenTheCachedPageHasExpired() throws Exception {
        signIn();
        Tasks.getComments(0, 20, 2, "news");
        long before = events.next(CommentCount.class).getCount();

        Tasks.commentSendMessage("news", 2, "Net test comment");
        assertTrue(events.next(CommentSendResponse.class).isSuccessful());

        Thread.sleep(1100);
        Tasks.getComments(0, 20, 2, "news");
        assertEquals(before + 1, events.next(CommentCount.class).getCount());
        await(() -> "Net test comment".equals(DatabaseHelper.getComments(2).first().getComment()));
    }

    @Test
    public void newNotificationIsStoredShownAndTheNextCheckScheduled() throws Exception {
        Tasks.getNotifications(0, 1);
        AlarmManager alarms = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        await(() -> shadowOf(alarms).getNextScheduledAlarm() != null);

        assertEquals(3, DatabaseHelper.getLastNotification().getId());
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        assertTrue(prefs.getLastCheckNotificationsTime() > 0);
    }

    @Test
    public void errorRepliesTakeTheErrorPaths() throws Exception {
        Tasks.login("listener@example.org", "wrong", true);
        SignInResponse signIn = events.next(SignInResponse.class);
        assertEquals(100, signIn.getCode());
        assertEquals("Email or password is invalid", signIn.getErrorMessage());
        assertNull(signIn.getToken());

        Tasks.getProfile();
        assertFalse(events.next(ProfileResponse.class).isSuccessful());
        assertNull(DatabaseHelper.getUser());
    }

    @Test
    public void unreachableBackendTakesTheErrorPathsButCachedRepliesAreServed() throws Exception {
        Tasks.getNews(0);
        events.next(NewsCount.class);
        prefs.setToken("kept");

        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(StandInServer.BACKEND_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        Tasks.logout();
        assertEquals(-1, events.next(LogoutResponse.class).getCode());
        assertEquals("kept", prefs.getToken());
        Tasks.commentSendMessage("news", 2, "lost");
        assertEquals(-1, events.next(CommentSendResponse.class).getCode());

        // within its 5 minutes page 0 comes from the cache, also after a restart (from the files)
        HelperFactory.setHelpers(context());
        Tasks.getNews(0);
        assertEquals(26, events.next(NewsCount.class).getCount());
    }

    private void signIn() throws InterruptedException {
        Tasks.login("listener@example.org", "listener", true);
        prefs.setToken(events.next(SignInResponse.class).getToken());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) fail("condition not met in time");
        }
    }
}
