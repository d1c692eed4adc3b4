/*
 * Tests DatabaseHelper's static save, query, count and delete calls on rows that Gson builds from
 * short JSON texts. setUp constructs a DatabaseHelper with the Robolectric application and then
 * empties the news, banner, comment, clip, chat and notification tables, so each test starts
 * without them. Users, programs, favorites and video categories are not cleared here. The tests
 * check sort orders and filters, updates by primary key, replacement of rows that have no key, and
 * how a held RealmResults picks up saves made on this thread or on another one once the main
 * looper is idled.
 */
package com.zenrera.evropa.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.zenrera.evropa.entity.database.ChatMessage;
import com.zenrera.evropa.entity.database.Clip;
import com.zenrera.evropa.entity.database.ClipType;
import com.zenrera.evropa.entity.database.Comment;
import com.zenrera.evropa.entity.database.FavoriteClip;
import com.zenrera.evropa.entity.database.News;
import com.zenrera.evropa.entity.database.Notification;
import com.zenrera.evropa.entity.database.ProgramItem;
import com.zenrera.evropa.entity.database.User;
import com.zenrera.evropa.mapper.BannerMapper;
import com.zenrera.evropa.network.response.BannerResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.RealmResults;

/**
 * The local data of the current UI, through DatabaseHelper as the network callbacks fill it and
 * the fragments read it. Entities come from JSON the way the network layer makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Gson's fromJson reads leniently, so the unquoted names and single-quoted strings in the JSON
     * texts below parse.
     */
    private static final Gson GSON = new Gson();

    @Before
    public void setUp() {
        // The instance is discarded: all calls below are static, and only the construction with
        // the application has to happen before them.
        new DatabaseHelper(RuntimeEnvironment.getApplication());
        DatabaseHelper.deleteNews();
        DatabaseHelper.deleteBanners();
        DatabaseHelper.deleteComments();
        DatabaseHelper.deleteClips();
        DatabaseHelper.deleteChatMessages();
        DatabaseHelper.deleteNotifications();
    }

    @Test
    public void savedRowsAreQueriedFilteredAndSorted() {
        // The dates are ISO strings, so text order matches date order and getNews yields the
        // newest first: 2020-03-01 (id 2), 2020-02-01 (id 3), 2020-01-02 (id 1).
        DatabaseHelper.saveNews(items("[{id:1,published_at:'2020-01-02'},{id:2,published_at:'2020-03-01'},{id:3,published_at:'2020-02-01'}]", News[].class));
        assertEquals(Arrays.asList(2L, 3L, 1L), ids(DatabaseHelper.getNews()));
        assertEquals("2020-02-01", DatabaseHelper.getNewsById(3).getPublishedAt());

        // Only banners with main set to 'Y' reach the carousel, so ids 1 and 3 remain and id 2 is
        // dropped.
        DatabaseHelper.saveBanners(BannerMapper.bannerResponseToBannerList(GSON.fromJson(
                "{data:{count:3,items:[{banner_id:1,main:'Y'},{banner_id:2,main:'N'},{banner_id:3,main:'Y'}]}}", BannerResponse.class)));
        List<Long> carousel = new ArrayList<>();
        DatabaseHelper.getCarouselBanners().forEach(banner -> carousel.add(banner.getBannerId()));
        assertEquals(Arrays.asList(1L, 3L), carousel);

        // Comments are saved under a parent id, 70 or 80 here. getComments(70) returns that
        // parent's comments, highest id first (9, 5), while getCommentCount counts all three.
        DatabaseHelper.saveComments(items("[{id:5},{id:9}]", Comment[].class), 70);
        DatabaseHelper.saveComments(items("[{id:7}]", Comment[].class), 80);
        assertEquals(Arrays.asList(9L, 5L), ids(DatabaseHelper.getComments(70)));
        assertEquals(3, DatabaseHelper.getCommentCount());

        // Clips of type 4 are ids 1 (2020-01) and 3 (2020-03), which come back newest created
        // first as 3, 1. Type 5 holds the single clip 2.
        DatabaseHelper.saveClips(clips("[{id:1,type_id:4,created_at:'2020-01'},{id:2,type_id:5,created_at:'2020-02'},{id:3,type_id:4,created_at:'2020-03'}]"));
        assertEquals(Arrays.asList(3L, 1L), ids(DatabaseHelper.getClipsByType(4)));
        assertEquals(1, DatabaseHelper.getClipByTypeCount(5));
        // Favorites are built from stored clips. Clip 3 was saved last and also has the higher id,
        // and it comes first. Clip 2 was never saved as a favorite.
        DatabaseHelper.saveFavoriteClip(new FavoriteClip(DatabaseHelper.getClipById(1)));
        DatabaseHelper.saveFavoriteClip(new FavoriteClip(DatabaseHelper.getClipById(3)));
        assertEquals(3, DatabaseHelper.getFavoriteClips().first().getId());
        assertTrue(DatabaseHelper.isClipFavorite(1));
        assertFalse(DatabaseHelper.isClipFavorite(2));

        // Categories follow their order field rather than their id: id 2 has order 1, so it is
        // first.
        DatabaseHelper.saveVideoCategories(items("[{id:1,order:2},{id:2,order:1}]", ClipType[].class));
        assertEquals(2, DatabaseHelper.getClipTypes().first().getId());

        // Returns null on an empty table. After ids 4 and 6 are saved, the "first" message is the
        // one with the higher id, 6.
        assertNull(DatabaseHelper.getFirstChatMessage());
        DatabaseHelper.saveChatMessages(items("[{id:4},{id:6}]", ChatMessage[].class));
        assertEquals(6, DatabaseHelper.getFirstChatMessage().getId());

        // Notifications get their id from push_id, and the last one is push 12.
        assertNull(DatabaseHelper.getLastNotification());
        DatabaseHelper.saveNotifications(items("[{push_id:10},{push_id:12}]", Notification[].class));
        assertEquals(12, DatabaseHelper.getLastNotification().getId());
    }

    /**
     * Start times are in seconds around the current time: two hours ago, one minute ago, and one
     * hour ahead.
     */
    @Test
    public void programsWithoutPrimaryKeyAreReplacedAndTheLastStartedOneIsCurrent() {
        long now = System.currentTimeMillis() / 1000;
        String programs = "[{title:'earlier',start_timestamp:" + (now - 7200) + "},{title:'now',start_timestamp:" + (now - 60)
                + "},{title:'later',start_timestamp:" + (now + 3600) + "}]";
        // Saving the same list twice still leaves 3 rows, because the second save replaces the
        // keyless rows instead of adding to them.
        DatabaseHelper.savePrograms(items(programs, ProgramItem[].class));
        DatabaseHelper.savePrograms(items(programs, ProgramItem[].class));
        assertEquals(3, DatabaseHelper.getProgramItems().size());
        // "later" has not started yet, so the latest programme already started, "now", is the
        // current one.
        assertEquals("now", DatabaseHelper.getCurrentProgramName());
    }

    @Test
    public void saveUpdatesTheRowWithTheSamePrimaryKey() {
        // A managed row is kept across a second save with the same id 1.
        DatabaseHelper.saveNews(items("[{id:1,title:'old'}]", News[].class));
        News held = DatabaseHelper.getNewsById(1);
        DatabaseHelper.saveNews(items("[{id:1,title:'new'},{id:2,title:'other'}]", News[].class));
        assertEquals(2, DatabaseHelper.getNewsCount());
        // The second save updated row 1 in place and added row 2, giving a count of 2. The held
        // object is the one the lookup returns, and it reads the new title.
        assertSame(held, DatabaseHelper.getNewsById(1));
        assertEquals("new", held.getTitle());

        // After a second user with another id is saved, getUser returns that second user.
        // deleteUser then leaves no user.
        DatabaseHelper.saveUser(GSON.fromJson("{id:1,name:'first'}", User.class));
        DatabaseHelper.saveUser(GSON.fromJson("{id:2,name:'second'}", User.class));
        assertEquals("second", DatabaseHelper.getUser().getName());
        DatabaseHelper.deleteUser();
        assertNull(DatabaseHelper.getUser());
    }

    @Test
    public void heldResultsGrowAfterLaterSavesAndNotifyOncePerChange() throws Exception {
        RealmResults<News> news = DatabaseHelper.getNews();
        // A one-element array lets the listener lambda increment a counter that the test can read.
        int[] changes = {0};
        news.addChangeListener(results -> changes[0]++);

        // A save on this thread is visible in the held results at once, but the change listener
        // runs only when the main looper runs.
        DatabaseHelper.saveNews(items("[{id:1},{id:2}]", News[].class));
        assertEquals(2, news.size());
        idleMainLooper();
        assertEquals(1, changes[0]);

        // A save to another table leaves the news listener uncalled.
        DatabaseHelper.saveChatMessages(items("[{id:1}]", ChatMessage[].class));
        idleMainLooper();
        assertEquals(1, changes[0]);

        // The network callbacks save on a background thread: the held list takes the new page on
        // the main looper, together with its listener call.
        Thread network = new Thread(() -> DatabaseHelper.saveNews(items("[{id:3},{id:4}]", News[].class)));
        // join guarantees the background save has finished before the size is checked.
        network.start();
        network.join();
        // The held list still shows 2 rows here. Both the refresh to 4 rows and the listener call
        // wait for the main looper.
        assertEquals(2, news.size());
        idleMainLooper();
        assertEquals(4, news.size());
        assertEquals(2, changes[0]);

        // Without listeners the held results still refresh (5 rows), but the counter stays at 2.
        news.removeAllChangeListeners();
        DatabaseHelper.saveNews(items("[{id:5}]", News[].class));
        idleMainLooper();
        assertEquals(5, news.size());
        assertEquals(2, changes[0]);
    }

    /**
     * The result is copied into an ArrayList, which can be resized, unlike the fixed-size view
     * that Arrays.asList returns.
     */
    private static <T> List<T> items(String json, Class<T[]> type) {
        return new ArrayList<>(Arrays.asList(GSON.fromJson(json, type)));
    }

    private static List<Clip> clips(String json) {
        return items(json, Clip[].class);
    }

    /**
     * Rows that are neither News nor Comment are cast to Clip, so a list of any other entity type
     * throws ClassCastException.
     */
    private static List<Long> ids(List<?> rows) {
        List<Long> ids = new ArrayList<>();
        for (Object row : rows) {
            ids.add(row instanceof News ? ((News) row).getId() : row instanceof Comment ? ((Comment) row).getId() : ((Clip) row).getId());
        }
        return ids;
    }

    /**
     * Runs every main-looper task that is due now, without moving the looper clock forward.
     */
    private static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
