/*
 * Drives the older UI under Robolectric against a local backend, one user job per test. setUp
 * starts the backend, resets device state through AppMain.device, marks the first run done and
 * signs out. openMain then starts MainActivity and waits for the home tab to fill. Tests pick a
 * tab through the side menu and reach rows by dispatching real touch events. They wait with until,
 * which alternates real sleeps for background threads with advances of the paused main looper.
 * Alerts are read from ShadowAlertDialog, which is reset before each action so the latest dialog
 * is the one just shown.
 */
package com.zenrera.europaplustv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zenrera.common.fragments.TabFragment;
import com.zenrera.common.youtubeApi.YoutubePlayerViewActivity;
import com.zenrera.europaplustv.tool.ResponseParserObject;
import com.zenrera.europaplustv.view.InfiniteViewPager.InfinitePagerAdapter;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.commands.CommandManager;
import com.zenrera.europaplustv.work.commands.GetProfileCommand;
import com.zenrera.europaplustv.work.commands.RegistrationCommand;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * The older UI's jobs from the screens the app shows, against the backend stand-in: the lists,
 * the "+" sheet and the favourites panel, a detail page, clips, the online layer, search and
 * settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OlderUiScreensTest {
    /**
     * Base address of the backend for this run; expected URLs in the assertions are built from it.
     */
    private String mBackend;
    private MainActivity mMain;

    @Before
    public void setUp() {
        mBackend = StandInServer.start();
        AppMain.device(50000);
        // Shared preferences outlive a test, so the first-run flag and the token are reset to the
        // same signed-out state every time.
        Connection.getPrefs().setFirstTimeRunning(false);
        Connection.getPrefs().setToken(null);
        // Forgets dialogs from earlier tests, so waitForAlert only sees this test's alerts.
        ShadowAlertDialog.reset();
    }

    @Test
    public void listsPagePastTheirFirstPageAndTheLastCellOpensItsOwnItem() throws Exception {
        openMain();
        // video, news and artists tabs; each list's last item is on its second page
        String[][] lists = {{"2", "Violet Shore - Afterglow"}, {"3", "Year in music"}, {"4", "Violet Shore"}};
        for (String[] list : lists) {
            TabFragment tab = tab(Integer.parseInt(list[0]));
            ListView rows = list(tab);
            // The detail title must equal the tapped row's text, which proves the cell opened its
            // own item and not a neighbour's.
            assertEquals(list[1], open(tab, rows, list[1]));
        }
    }

    @Test
    public void plusSheetFavouritesSharesAndLikesAndTheFavouritesPanelOpens() throws Exception {
        // The account is signed in before MainActivity starts, so the session is already in place
        // on the first screen.
        signIn(false);
        openMain();
        TabFragment videos = tab(2);
        ListView rows = list(videos);
        until(() -> withText(rows, "Mirko Vale - Night Drive") != null);
        // Sheet items 0, 1 and 2 are favourite, share and like; the share and like effects are
        // checked right after their picks.
        sheet(rows, "Mirko Vale - Night Drive", 0);
        sheet(rows, "Mirko Vale - Night Drive", 1);
        // Sharing starts a chooser whose wrapped intent sits in EXTRA_INTENT. Its text is the
        // formatted share string followed by the item's page address.
        Intent share = shadowOf(mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mMain.getString(R.string.share_video_text, "Mirko Vale", "Night Drive") + " http://www.tv-channel.example/video/view/id/105",
                share.getStringExtra(Intent.EXTRA_TEXT));
        // The stored count before the like; the update arrives asynchronously, so the test waits
        // for it to rise by one, for example from 12 to 13.
        long likes = Long.parseLong(column(MediaProvider.URI_VIDEO_BANNERS, "likes", "identifier=105"));
        sheet(rows, "Mirko Vale - Night Drive", 2);
        until(() -> String.valueOf(likes + 1).equals(column(MediaProvider.URI_VIDEO_BANNERS, "likes", "identifier=105")));

        TabFragment news = tab(3);
        ListView newsRows = list(news);
        until(() -> withText(newsRows, "Nova Lane releases a second album") != null);
        sheet(newsRows, "Nova Lane releases a second album", 0);

        // the panel lists both (removing one: OlderUiStartTest's swipe); the news opens its page
        news.getView().findViewById(R.id.button_favorites).performClick();
        AppMain.idle(500);
        ListView favourites = mMain.findViewById(R.id.favoritesListView2);
        until(() -> withText(favourites, "Mirko Vale - Night Drive") != null && withText(favourites, "Nova Lane releases a second album") != null);
        // open taps the row in the favourites panel, but the detail page opens in the news tab, so
        // the title is read from there.
        assertEquals("Nova Lane releases a second album", open(news, favourites, "Nova Lane releases a second album"));
    }

    @Test
    public void detailPageLoadsItsDescriptionFromTheBackendTakesACommentALikeAFavouriteAndOpensTheGallery() throws Exception {
        signIn(false);
        openMain();
        TabFragment news = tab(3);
        ListView rows = list(news);
        open(news, rows, "Nova Lane releases a second album");
        View page = news.getTopChildFragment().getView();
        ListView cells = page.findViewById(R.id.listView);

        WebView description = page.findViewById(R.id.webView);
        // Only the prefix, up to the width parameter, is fixed; the rest of the URL is not
        // checked.
        assertTrue(shadowOf(description).getLastLoadedUrl().startsWith(mBackend + "/api/v1.0/api.php?r=content/get&model=news&id=3&width="));
        // a gallery link in the description opens the gallery, whose pages load from the backend
        shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "europaplus://showGallery?ids=31,32");
        // The gallery is built from the intent the link started. getRealCount counts the distinct
        // pages, which must match the two ids in the link.
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        ViewPager pages = gallery.findViewById(R.id.viewPager);
        assertEquals(2, ((InfinitePagerAdapter) pages.getAdapter()).getRealCount());
        // Waits until the first page's image has actually loaded as a bitmap.
        until(() -> ((ImageView) pages.getChildAt(0).findViewById(R.id.imageViewTouch)).getDrawable() instanceof BitmapDrawable);

        // The comment field is a row further down the list and exists only once scrolled into
        // view. scrollDown returns false, so the loop keeps scrolling until the field appears.
        until(() -> page.findViewById(R.id.commentEditText) != null || scrollDown(cells));
        ((TextView) page.findViewById(R.id.commentEditText)).setText("Looking forward to it");
        page.findViewById(R.id.buttonSendComment).performClick();
        assertEquals(mMain.getString(R.string.alert_comment_send_succeded), message(waitForAlert()));

        TextView likes = page.findViewById(R.id.likesCountTextView);
        String before = likes.getText().toString();
        page.findViewById(R.id.buttonLike).performClick();
        // The shown count must rise by one, for example from 7 to 8.
        until(() -> String.valueOf(Long.parseLong(before) + 1).equals(likes.getText().toString()));
        // Reset so waitForAlert returns the refusal of the second like, not an earlier alert.
        ShadowAlertDialog.reset();
        page.findViewById(R.id.buttonLike).performClick();
        assertEquals(mMain.getString(R.string.error_like_once_added), message(waitForAlert()));

        page.findViewById(R.id.checkboxFavorites).performClick();
        // A favourite counts only while its row's isRemoved is 0.
        assertEquals("Nova Lane releases a second album", column(MediaProvider.URI_FAVORITES, "title", "identifier=3 AND isRemoved=0"));
        // the comment sent is listed under the page
        until(() -> withText(cells, "Looking forward to it") != null || scrollDown(cells));
    }

    @Test
    public void aClipPageStartsTheFilePlayerOrTheYouTubePlayer() throws Exception {
        // Registers the YouTube app's package before the app starts, for the second clip, which
        // must open the YouTube player activity.
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(youTube);
        openMain();
        TabFragment videos = tab(2);
        ListView rows = list(videos);
        open(videos, rows, "Nova Lane - Northern Lights");
        // tap dispatches real touch events through the window, not performClick, so the button
        // must be laid out and hit where it is drawn.
        tap(videos.getTopChildFragment().getView().findViewById(R.id.videoPlayButton));
        VideoPlayerActivity file = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        assertEquals(mBackend + "/upload/video/101.mp4?", shadowOf((VideoView) file.findViewById(R.id.videoView)).getVideoURIString());

        // Back pops the first detail page so the videos list is shown again for the second clip.
        mMain.onBackPressed();
        AppMain.idle(500);
        open(videos, list(videos), "Mirko Vale - Night Drive");
        tap(videos.getTopChildFragment().getView().findViewById(R.id.videoPlayButton));
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        YoutubePlayerViewActivity youtube = Robolectric.buildActivity(YoutubePlayerViewActivity.class, intent).setup().get();
        AppMain.idle(100);
        // loadedVideo is read by reflection from the player view and must be the second clip's
        // video id.
        assertEquals("aB3xY7kLm0q", ReflectionHelpers.getField(youtube.findViewById(R.id.youtubeView), "loadedVideo"));
    }

    @Test
    public void onlineLayerShowsTheChatPlaysThePreRollThenLiveTvAndSendsAMessageAfterSignIn() throws Exception {
        openMain();
        // Menu row 1 brings up the online layer, with its chat list and its video view.
        tab(1);
        View online = mMain.findViewById(R.id.onlineView);
        ListView chat = ((PullToRefreshListView) online.findViewById(R.id.listView)).getRefreshableView();
        until(() -> withText(chat, "Hello from the office") != null);
        VideoView video = online.findViewById(R.id.videoView);
        until(() -> (mBackend + "/media/preroll.mp4").equals(shadowOf(video).getVideoPath()));
        // Completion of the pre-roll is fired by hand. After it, the view must switch to the live
        // stream URL kept in Prefs.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertEquals(Connection.getPrefs().getVideoStreamUrl(), shadowOf(video).getVideoURIString());

        // Signing in while the layer is already open, with the profile fetched, must be enough for
        // the chat send to succeed.
        signIn(true);
        ((TextView) online.findViewById(R.id.chatEditText)).setText("Hello from the test");
        online.findViewById(R.id.chatButtonSend).performClick();
        assertEquals(mMain.getString(R.string.alert_message_send_succeded), message(waitForAlert()));
        until(() -> withText(chat, "Hello from the test") != null);
    }

    @Test
    public void searchSuggestsArtistNamesAndAResultOpensItsOwnPage() throws Exception {
        openMain();
        // Opens the side menu without animation to reach the search field.
        mMain.getSlidingMenu().showMenu(false);
        AutoCompleteTextView field = mMain.findViewById(R.id.autocompleteSearchField);
        field.requestFocus();
        AppMain.idle(500);
        // Switches the search to the artist biography segment, so the suggestions are artist
        // names.
        mMain.findViewById(R.id.segment_type_bio).performClick();
        field.setText("Nov");
        // the suggestions the field's adapter fetched (Robolectric's window shows no drop-down)
        until(() -> field.getAdapter().getCount() > 0);
        assertEquals("Nova Lane", field.getAdapter().getItem(0));
        field.setText("Nova Lane");
        // Submitting with the search action fills the results list, and the matching row opens its
        // page in the current tab.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = mMain.findViewById(R.id.searchResultsListView);
        assertEquals("Nova Lane", open(ReflectionHelpers.getField(mMain, "mCurrentTabFragment"), results, "Nova Lane"));
    }

    @Test
    public void settingsShowTheProfileOpenTheTermsFromTheBackendAndLogOut() throws Exception {
        // signIn returns the new account's name, which the settings page shows once the profile
        // has loaded.
        String name = signIn(false);
        openMain();
        // Menu row 6 is the settings tab.
        View page = tab(6).getTopChildFragment().getView();
        until(() -> name.equals(((TextView) page.findViewById(R.id.profileName)).getText().toString()));

        page.findViewById(R.id.settingsOfferta).performClick();
        EulaActivity eula = Robolectric.buildActivity(EulaActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        String terms = shadowOf((WebView) eula.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(mBackend + "/pages/androidterms", terms);
        // Fetches the terms address itself to check that the backend serves the page the WebView
        // was pointed at.
        try (InputStream in = new URL(terms).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("Terms of use"));
        }

        page.findViewById(R.id.buttonLogout).performClick();
        // Logout must bring back the login button and clear the authorization in Prefs.
        until(() -> page.findViewById(R.id.buttonLogin).getVisibility() == View.VISIBLE);
        assertFalse(Connection.getPrefs().isAuthorized());
    }

    /**
     * Uses AppMain's start path, which also answers a sign-in request with a cancel, then blocks
     * until the home tab is filled.
     */
    private void openMain() throws InterruptedException {
        mMain = AppMain.openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        AppMain.waitForHome();
    }

    /** Opens the side menu and taps its row; returns the tab it shows. */
    private TabFragment tab(int row) {
        mMain.getSlidingMenu().showMenu(false);
        ((ListView) mMain.findViewById(R.id.menuListView)).performItemClick(null, row, 0);
        AppMain.idle(500);
        // The tab shown is read from MainActivity's private field after the menu tap has been
        // idled through.
        return ReflectionHelpers.getField(mMain, "mCurrentTabFragment");
    }

    private static ListView list(TabFragment tab) {
        // PullToRefreshListView wraps the ListView that holds the rows.
        return ((PullToRefreshListView) tab.getTopChildFragment().getView().findViewById(R.id.listView)).getRefreshableView();
    }

    /** Taps the row showing text (scrolling down to it) until the tab shows a detail page; returns its title. */
    private static String open(TabFragment tab, ListView rows, String text) throws InterruptedException {
        // The loop ends only once a BannerDetailsFragment is on top. A scroll or a dropped tap
        // returns false, so it retries until until's time limit.
        until(() -> {
            if (tab.getTopChildFragment() instanceof BannerDetailsFragment) return true;
            AppMain.idle(1000); // rows swing in: a moving row may lie under another one
            View view = withText(rows, text);
            if (view == null) {
                scrollDown(rows);
            } else {
                tap(view); // a tap while the list takes new rows is dropped, as on a device: tapped again
            }
            return false;
        });
        return detailTitle(tab);
    }

    private static String detailTitle(TabFragment tab) {
        AppMain.idle(500);
        Fragment top = tab.getTopChildFragment();
        // Fails the test unless a detail page is on top.
        assertTrue(top instanceof BannerDetailsFragment);
        return ((TextView) top.getView().findViewById(R.id.bannerTitleTextView)).getText().toString();
    }

    /** Taps the "+" of the list row showing text and picks an item of the sheet it opens. */
    private static void sheet(ListView rows, String text, int item) {
        // Makes getLatestDialog below return the sheet this tap opens, not an older dialog.
        ShadowAlertDialog.reset();
        // row climbs to the list's row view, where the row's own "+" container is found.
        row(rows, withText(rows, text)).findViewById(R.id.newsButtonPlusContainer).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        AppMain.idle(500);
    }

    /** Signs a new account in as the sign-in screen does (token into Prefs and the API session). */
    static String signIn(boolean profile) throws Exception {
        // nanoTime makes the name, and so the email, unique across tests that share one backend.
        String name = "viewer" + System.nanoTime();
        CommandManager.sharedManager().sendCommand(new RegistrationCommand(name, name + "@example.org", "secret1"), false);
        // Login goes straight to the cloud API with the password encrypted the way registration
        // encrypts it, and the returned session id becomes the token.
        Connection.getPrefs().setToken(new ResponseParserObject(Connection.getCloudApi()
                .login(name + "@example.org", RegistrationCommand.encryptPassword("secret1"))).getSessionId());
        // Refreshes the API session from the token just stored in Prefs.
        Connection.updateCloudApiSession();
        if (profile) {
            CommandManager.sharedManager().sendCommand(new GetProfileCommand(), false);
        }
        return name;
    }

    private static String column(Uri uri, String column, String selection) {
        Cursor c = Connection.getMediaResolver().query(uri, new String[] {column}, selection, null, null);
        try {
            // Null when no row matches. The value is read as a string whatever the column type, so
            // a likes count of 12 comes back as "12".
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Runs the main looper (and the background work it waits for) until condition holds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms of real time so background threads can post their results, then
        // advances the paused main clock by 50 ms to run them. After 15 seconds of real time the
        // test fails.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
            AppMain.idle(50);
        }
    }

    static AlertDialog waitForAlert() throws InterruptedException {
        // Only the latest alert is returned, so callers reset ShadowAlertDialog before the action
        // that shows the one they want.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The visible TextView under root showing text, or null. */
    static View withText(View root, String text) {
        // A depth-first search that returns the first match in child order. An invisible view
        // hides its whole subtree, and texts are trimmed before they are compared.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's row holding view. */
    static View row(ListView list, View view) {
        while (view.getParent() != list) view = (View) view.getParent();
        // Precondition: view lies inside list. The walk climbs parents until the next parent is
        // the list itself.
        return view;
    }

    /** A finger put on view at (x, y) of it, dragged by (dx, dy) and lifted, as the window delivers it; returns false. */
    static boolean swipe(View view, float x, float y, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The events are dispatched from the root view, so view-local coordinates are shifted into
        // window coordinates.
        x += at[0];
        y += at[1];
        long t = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart: with dy of -400 the finger rises 40 px per step and reaches
            // its end after 200 ms.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        // held still before it is lifted: no fling
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 410, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppMain.idle(1000);
        // Always false, so the call can sit inside an until condition without ending the wait.
        return false;
    }

    /** Drags a finger up from the lower part of the list by half its height. */
    static boolean scrollDown(View list) {
        // For a list 1000 px tall, the finger goes from y 750 to y 250 along the horizontal
        // centre.
        return swipe(list, list.getWidth() / 2f, list.getHeight() * 0.75f, 0, -list.getHeight() / 2f);
    }

    /** A tap on the middle of view. */
    static void tap(View view) {
        // A drag of zero length: down, moves in place, then up after 410 ms. That stays under the
        // platform's default long-press timeout, so the view takes it as a click.
        swipe(view, view.getWidth() / 2f, view.getHeight() / 2f, 0, 0);
    }
}
