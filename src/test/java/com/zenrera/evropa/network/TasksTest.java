/*
 * Calls Tasks' network methods against the server that StandInServer.start() brings up, and reads
 * their outcome from the default EventBus. setUp registers an Events recorder that queues every
 * posted event, and each test waits for the reply type it expects with next. One test covers error
 * replies: a wrong password, and a profile request whose reply is not successful. The other points
 * the backend at a closed port and checks the -1 codes, the kept token, and news page 0 still
 * served from the cache after the helpers are rebuilt.
 */
package com.zenrera.evropa.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.helpers.PreferenceHelper;
import com.zenrera.evropa.network.eventbus.NewsCount;
import com.zenrera.evropa.network.response.CommentSendResponse;
import com.zenrera.evropa.network.response.sign.LogoutResponse;
import com.zenrera.evropa.network.response.sign.ProfileResponse;
import com.zenrera.evropa.network.response.sign.SignInResponse;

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

import standin.server.StandInServer;

/**
 * The current UI's network calls (Tasks) against the backend stand-in, where the screens' tests
 * do not reach: the error paths and the reply cache.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /** Everything posted on the default bus while a test runs. */
    public static class Events {
        /**
         * The queue is a blocking one because replies may be posted from threads other than the
         * test's, while next waits on it.
         */
        final BlockingQueue<Object> posted = new LinkedBlockingQueue<>();

        /**
         * Subscribing to Object receives every event posted on the bus, whatever its class.
         */
        @Subscribe
        public void on(Object event) {
            posted.add(event);
        }

        <T> T next(Class<T> type) throws InterruptedException {
            // Waits up to 10 seconds for each event and discards events of other types, so an
            // earlier unmatched reply is lost. The assertion error is thrown once 10 seconds pass
            // without any post.
            for (Object event; (event = posted.poll(10, TimeUnit.SECONDS)) != null; ) {
                if (type.isInstance(event)) return type.cast(event);
            }
            throw new AssertionError("no " + type.getSimpleName() + " posted");
        }
    }

    /**
     * One recorder per test instance, registered in setUp and unregistered in tearDown so later
     * tests do not feed it.
     */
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
    public void errorRepliesTakeTheErrorPaths() throws Exception {
        // Wrong credentials give a reply with code 100, a message, and no token.
        Tasks.login("listener@example.org", "wrong", true);
        SignInResponse signIn = events.next(SignInResponse.class);
        assertEquals(100, signIn.getCode());
        assertEquals("Email or password is invalid", signIn.getErrorMessage());
        assertNull(signIn.getToken());

        // The profile reply is not successful, and no user is written to the database.
        Tasks.getProfile();
        assertFalse(events.next(ProfileResponse.class).isSuccessful());
        assertNull(DatabaseHelper.getUser());
    }

    @Test
    public void unreachableBackendTakesTheErrorPathsButCachedRepliesAreServed() throws Exception {
        // Fetches page 0 while the backend is still reachable, which fills the cache that the last
        // request relies on.
        Tasks.getNews(0);
        events.next(NewsCount.class);
        signIn();
        String token = prefs.getToken();

        // Port 0 picks a free port. The socket is closed right after, so requests to that address
        // find nothing listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(StandInServer.BACKEND_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        // With the backend unreachable, logout posts code -1 and the stored token stays the same.
        Tasks.logout();
        assertEquals(-1, events.next(LogoutResponse.class).getCode());
        assertEquals(token, prefs.getToken());
        Tasks.commentSendMessage("news", 2, "lost");
        assertEquals(-1, events.next(CommentSendResponse.class).getCode());

        // within its 5 minutes page 0 comes from the cache, also after a restart (from the files)
        HelperFactory.setHelpers(context());
        Tasks.getNews(0);
        assertEquals(26, events.next(NewsCount.class).getCount());
    }

    /**
     * Logs in with valid credentials and stores the returned token, as the sign-in screen does.
     */
    private void signIn() throws InterruptedException {
        Tasks.login("listener@example.org", "listener", true);
        prefs.setToken(events.next(SignInResponse.class).getToken());
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
