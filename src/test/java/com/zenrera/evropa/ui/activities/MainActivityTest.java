/*
 * Starts MainActivity under Robolectric against the server returned by StandInServer.start(), then
 * drives it through its views, fragment manager and Robolectric shadows. Before each test, setUp
 * installs a fresh default event bus, builds the activity, and waits until the news list shows 20
 * news rows and the carousel shows a title. tearDown takes the activity through pause, stop and
 * destroy, then deletes any signed-in user. The tests cover paging the news to 26 rows, the
 * start-up work and an alarm-driven notification, each bottom-navigation section with its toolbar,
 * the profile's about row, the online section's house ad counters, and the news detail screen with
 * its page, links and comments.
 */
package com.zenrera.evropa.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.zenrera.europaplustv.EPAboutActivity;
import com.zenrera.europaplustv.R;
import com.zenrera.evropa.AppMain;
import com.zenrera.evropa.entity.database.Banner;
import com.zenrera.evropa.entity.database.News;
import com.zenrera.evropa.entity.enums.DetailType;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.mapper.NewsMapper;
import com.zenrera.evropa.receiver.AppMainReceiver;
import com.zenrera.evropa.ui.activities.detail.DetailActivity;
import com.zenrera.evropa.ui.fragments.artists.ArtistsFragment;
import com.zenrera.evropa.ui.fragments.news.NewsFragment;
import com.zenrera.evropa.ui.fragments.news.NewsPageFragment;
import com.zenrera.evropa.ui.fragments.online.CommonOnlineFragment;
import com.zenrera.evropa.ui.fragments.online.OnlineFragment;
import com.zenrera.evropa.ui.fragments.profile.ProfileFragment;
import com.zenrera.evropa.ui.fragments.video.VideoFragment;
import com.zenrera.evropa.utils.StopWordsUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/**
 * The current UI from its launcher against the backend stand-in: the news section it opens on
 * (paged to its end), a notification, the other sections through the bottom navigation with what
 * they put in the toolbar, and a news item's detail screen with its page and comments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    /**
     * The controller is kept so that tearDown can take the same activity through the rest of its
     * lifecycle.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RecyclerView list;
    private Toolbar toolbar;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        // Replaced before the activity is built, so that its fragments register on a bus with no
        // delivery still pending from an earlier test.
        AppMain.freshEventBus();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        toolbar = activity.findViewById(R.id.toolbar);
        list = activity.findViewById(R.id.list);
        // Twenty rows is the first page of the news. The wait also needs the carousel, which is
        // filled separately, and gives up after 20 seconds.
        AppMain.idleUntil(() -> AppMain.newsRows(list) == 20 && AppMain.carouselTitle(list) != null, 20);
    }

    @After
    public void tearDown() {
        // the fragments leave the (process-wide) event bus only when they stop
        controller.pause().stop().destroy();
        DatabaseHelper.deleteUser(); // the store outlives the test
    }

    @Test
    public void opensOnTheNewsFilledFromTheStandIn() throws Exception {
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_news, navigation.getSelectedItemId());
        assertEquals("Новости", toolbar.getTitle());
        assertEquals(20, AppMain.newsRows(list));
        // View type 0 at position 0 is the carousel row. AppMain.newsRows counts only type 10
        // rows, which are the news rows.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        // The first title found on screen is the newest stored news item.
        assertEquals(DatabaseHelper.getNews().get(0).getTitle(), AppMain.shownTitles(list).get(0));
        // the first page of the server's 26: scrolled to its end the list takes the rest
        NewsPageFragment page = (NewsPageFragment) pageFragment();
        // After the first page of 20 rows, paging is not finished.
        assertFalse(page.hasLoadedAllItems());
        // Scrolling to the last adapter position brings the end of the list on screen, which makes
        // the page fragment load the remaining 6 items.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppMain.idleUntil(() -> AppMain.newsRows(list) == 26 && page.hasLoadedAllItems(), 10);
        assertEquals(26, AppMain.newsRows(list));
        assertTrue(page.hasLoadedAllItems());

        // start-up work: notifications check, the players' ad schedule, the stop words
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> AppMainReceiver.ACTION_APPLICATION_STARTED.equals(i.getAction())));
        // The schedule arrives from a start-up request, so the test waits for it. Its first entry
        // has the offset "pre".
        AppMain.idleUntil(() -> !DatabaseHelper.getSchedulers().isEmpty(), 10);
        assertEquals("pre", DatabaseHelper.getSchedulers().get(0).getOffset());
        // The stop-word list is loaded at start-up: one sample phrase matches it and the other
        // does not.
        assertTrue(StopWordsUtils.isTextHasStopWords("Лучшее Казино города"));
        assertFalse(StopWordsUtils.isTextHasStopWords("Отличный концерт"));

        // the notifications check it schedules shows the newest push, which opens the detail
        // screen with what it links to (this one links to nothing)
        shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        // Sending the alarm's PendingIntent runs the notifications check, which posts exactly one
        // notification.
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        AppMain.idleUntil(() -> shadowOf(notifications).size() == 1, 10);
        Notification push = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Request night", push.extras.getString(Notification.EXTRA_TITLE));
        // The -1 default tells a missing extra apart from any real DetailType ordinal.
        Intent open = shadowOf(push.contentIntent).getSavedIntent();
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(DetailType.UNKNOWN.ordinal(), open.getIntExtra("field_detail_type", -1));
    }

    @Test
    public void bottomNavigationReachesEachSectionWithItsToolbar() throws Exception {
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // The same tab layout is shown or hidden depending on the selected section.
        TabLayout tabs = activity.getTabLayout();
        TextView marquee = activity.findViewById(R.id.toolbar_scrolling_text);

        select(navigation, R.id.navigation_video);
        assertTrue(section() instanceof VideoFragment);
        assertEquals("Видео", toolbar.getTitle());
        assertEquals(View.VISIBLE, tabs.getVisibility());

        select(navigation, R.id.navigation_artists);
        assertTrue(section() instanceof ArtistsFragment);
        assertEquals("Артисты", toolbar.getTitle());

        select(navigation, R.id.navigation_profile);
        assertTrue(section() instanceof ProfileFragment);
        assertEquals("Профиль", toolbar.getTitle());
        // Signed out, the profile section puts this subtitle under its title and hides the tabs.
        assertEquals("Вы не вошли", toolbar.getSubtitle());
        assertEquals(View.GONE, tabs.getVisibility());

        // the online section scrolls the current programme's name instead of a title
        select(navigation, R.id.navigation_online);
        assertTrue(section() instanceof CommonOnlineFragment);
        // The online section fills the marquee asynchronously, so the test waits for text before
        // checking that the title and subtitle are cleared.
        AppMain.idleUntil(() -> marquee.length() > 0, 10);
        assertEquals(View.VISIBLE, marquee.getVisibility());
        assertNull(toolbar.getTitle());
        assertNull(toolbar.getSubtitle());
        assertEquals(2, tabs.getTabCount());
        // The online section has two tabs, and the second one is "Программа".
        assertEquals("Программа", tabs.getTabAt(1).getText());

        select(navigation, R.id.navigation_news);
        assertTrue(section() instanceof NewsFragment);
        assertEquals("Новости", toolbar.getTitle());
        // Going back to news hides the marquee again and restores the title.
        assertEquals(View.GONE, marquee.getVisibility());
    }

    @Test
    public void profileAboutRowOpensTheAboutTheAppScreen() throws Exception {
        select(activity.findViewById(R.id.navigation), R.id.navigation_profile);
        // Finds the about row by its label among every R.id.text view in the profile. get() throws
        // if no row has that label.
        View about = AppMain.findAll(section().getView(), R.id.text).stream()
                .filter(v -> "О приложении".equals(((TextView) v).getText().toString())).findFirst().get();
        ((View) about.getParent()).performClick();
        assertEquals(EPAboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlineSectionPlaysTheHouseAdAndTheStandInRecordsItsViewAndClick() throws Exception {
        // start() returns the backend's base URL. The counters are read before the section opens,
        // so the assertions compare increases and do not depend on earlier runs.
        String backend = StandInServer.start();
        int views = houseAdCount(backend, "video", "views"), clicks = houseAdCount(backend, "link", "clicks");
        select(activity.findViewById(R.id.navigation), R.id.navigation_online);
        JWPlayerView player = activity.findViewById(R.id.player);
        // The player's configuration is set asynchronously. The first playlist entry must be the
        // house ad video on the same backend.
        AppMain.idleUntil(() -> player.getConfig() != null, 10);
        assertEquals(backend + "/media/house-ad.mp4", player.getConfig().getPlaylist().get(0).getFile());
        AppMain.idleUntil(() -> houseAdCount(backend, "video", "views") > views, 10);
        // Exactly one view is recorded for one playback.
        assertEquals(views + 1, houseAdCount(backend, "video", "views"));

        // a tap on the playing ad (the player tells the fragment) opens its link
        ((OnlineFragment) section().getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OnlineFragment).findFirst().get()).onDisplayClick();
        // The started activity carries the ad's link as its data.
        assertEquals(backend + "/pages/house-ad", shadowOf(activity).getNextStartedActivity().getDataString());
        AppMain.idleUntil(() -> houseAdCount(backend, "link", "clicks") > clicks, 10);
        assertEquals(clicks + 1, houseAdCount(backend, "link", "clicks"));
    }

    /** The views or clicks the stand-in serves with its house ad. */
    private static int houseAdCount(String backend, String part, String counter) {
        // Reads the ad from adapp/get and returns the named counter of its "video" or "link"
        // object. A counter that is absent counts as 0.
        try (Reader reply = new InputStreamReader(new URL(backend + "/api/v1.0/api.php?r=adapp/get").openStream(), StandardCharsets.UTF_8)) {
            JsonObject ad = new JsonParser().parse(reply).getAsJsonObject().getAsJsonObject("data").getAsJsonObject(part);
            return ad.has(counter) ? ad.get(counter).getAsInt() : 0;
        } catch (IOException e) {
            // IOException is wrapped unchecked so that this method can be used inside the
            // idleUntil lambdas.
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void newsRowAndPromoBannerOpenTheirDetailWithItsPageAndComments() throws Exception {
        // Registers a fresh account, stores its token and profile, and waits until the user is in
        // the database.
        AppMain.signIn();
        News first = DatabaseHelper.getNews().get(0);
        // Position 1 is the first news row, directly after the carousel at position 0.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DetailType.NEWS.ordinal(), intent.getIntExtra("field_detail_type", -1));
        // The intent carries the whole item as JSON, whose id must match the newest stored news.
        assertEquals(first.getId(), NewsMapper.jsonToNews(intent.getStringExtra("field_detail_content_json")).getId());

        // The detail screen is built from the very intent that the click produced.
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        View screen = detail.get().findViewById(R.id.container);
        assertEquals(first.getTitle(), ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals(NewsMapper.newsToDate(first), ((TextView) screen.findViewById(R.id.date)).getText().toString());
        assertNotNull(((Toolbar) detail.get().findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sharing));
        WebView content = detail.get().findViewById(R.id.web_view);
        // The page is loaded from content/get for news id 1, and further query parameters follow
        // the final "&".
        assertTrue(shadowOf(content).getLastLoadedUrl().startsWith(StandInServer.start() + "/api/v1.0/api.php?r=content/get&model=news&id=1&"));
        // a site link that ends in no id goes to the browser
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "http://www.tvchannel.example/news/");
        assertEquals(Intent.ACTION_VIEW, shadowOf(detail.get()).getNextStartedActivity().getAction());
        // its comments, and one posted (the page read first is kept a second)
        RecyclerView comments = detail.get().findViewById(R.id.recycler_view_comments);
        // Waits for at least two comments and records how many were read.
        AppMain.idleUntil(() -> AppMain.rows(comments) >= 2, 10);
        int read = AppMain.rows(comments);
        // Idles the main looper for about a second before posting, so that the first read has
        // settled.
        AppMain.idleUntil(() -> false, 1);
        ((EditText) detail.get().findViewById(R.id.add_comment_edittext)).setText("Posted from the detail");
        detail.get().findViewById(R.id.publish_button).performClick();
        // The posted comment adds exactly one row, which is then shown first, at child 0.
        AppMain.idleUntil(() -> AppMain.rows(comments) == read + 1, 10);
        assertEquals(read + 1, AppMain.rows(comments));
        assertEquals("Posted from the detail", ((TextView) comments.getChildAt(0).findViewById(R.id.text)).getText().toString());
        // by id, as notifications open it: the item comes from the server
        News last = DatabaseHelper.getNews().get(5);
        // newIntent reuses the open detail screen with only a type and an id. The title then
        // changes to the sixth stored item, fetched from the server.
        detail.newIntent(new Intent(activity, DetailActivity.class)
                .putExtra("field_detail_type", DetailType.NEWS.ordinal()).putExtra("field_detail_id", last.getId()));
        AppMain.idleUntil(() -> last.getTitle().equals(((TextView) detail.get().findViewById(R.id.title)).getText().toString()), 10);
        assertEquals(last.getTitle(), ((TextView) detail.get().findViewById(R.id.title)).getText().toString());
        // The detail screen is destroyed before the main screen is used again.
        detail.pause().stop().destroy();

        // the promo carousel opens the banner's news
        View banner = AppMain.findAll(list.findViewById(R.id.pager), R.id.root_layout).stream()
                .filter(v -> v.getGlobalVisibleRect(new android.graphics.Rect())).findFirst().get();
        banner.performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DetailType.NEWS.ordinal(), intent.getIntExtra("field_detail_type", -1));
        Banner shown = DatabaseHelper.getCarouselBanners().get(0);
        // The opened news id is the object id of the first carousel banner.
        assertEquals(shown.getObjectId(), NewsMapper.jsonToNews(intent.getStringExtra("field_detail_content_json")).getId());
    }

    /**
     * Selects the item, then idles for about a second. Each pass runs 50 ms of looper time and
     * sleeps 20 ms, so this is at most 50 passes, which lets the section's fragments and requests
     * settle.
     */
    private void select(BottomNavigationView navigation, int itemId) throws Exception {
        navigation.setSelectedItemId(itemId);
        AppMain.idleUntil(() -> false, 1);
    }

    private Fragment section() {
        // The section on screen is whichever fragment fills the activity's container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Fragment pageFragment() {
        // The first child fragment of the news section, which the news test casts to
        // NewsPageFragment.
        return section().getChildFragmentManager().getFragments().get(0);
    }
}
