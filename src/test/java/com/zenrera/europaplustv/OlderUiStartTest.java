/*
 * Drives the older UI's start under Robolectric against the server that StandInServer.start brings
 * up. The splash picks the tutorial or the main screen from the first-run flag, MainActivity asks
 * for the sign-in, LoginActivity and RegisterActivity talk to the server, and the main screen's
 * home tab, side menu, settings and favourites are then checked. Tests share state through
 * Connection.getPrefs() and the database behind Connection.getDatabaseManager(), so each test sets
 * the first-run flag and token it needs before starting an activity. Replies arrive asynchronously
 * and are met by polling helpers that sleep, let AppMain.idle run queued work and give up after
 * ten seconds. Alert checks reset ShadowAlertDialog so that the latest alert is the one just
 * raised.
 */
package com.zenrera.europaplustv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.zenrera.common.fragments.TabFragment;
import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.Prefs;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * The older UI's start against the backend stand-in: splash, tutorial, the sign-in the first run
 * asks for, the main screen's home tab and side menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OlderUiStartTest {

    /**
     * Runs before each test, so the server is up before any activity below sends a request.
     */
    @Before
    public void setUp() {
        StandInServer.start();
        AppMain.device(50000);
    }

    @Test
    public void firstRunGoesThroughTutorialLaterRunsStraightToMain() throws Exception {
        // This is a first run with no token: the splash must route to TutorialActivity, and the
        // tutorial then hands over to MainActivity.
        Connection.getPrefs().setFirstTimeRunning(true);
        Connection.getPrefs().setToken(null);
        // AppMain.splash takes the built StartActivity and returns the intent it moves on with;
        // only the target's class name is compared.
        Intent next = AppMain.splash(Robolectric.buildActivity(StartActivity.class).setup().get());
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        next = AppMain.tutorial(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // the first run without a sign-in asks for it; the flag is cleared
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // MainActivity launches the sign-in for a result, with request code 300.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(300, login.requestCode);
        // The plain started-activity queue holds the same intent as the for-result record.
        assertEquals(login.intent, shadowOf(main).getNextStartedActivity());
        // Opening MainActivity clears the first-run flag, so the next splash takes the later-run
        // path.
        assertFalse(Connection.getPrefs().isFirstTimeRunning());

        // With the flag false and still no token, the splash skips the tutorial and goes straight
        // to MainActivity.
        next = AppMain.splash(Robolectric.buildActivity(StartActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lowStorageAndSQLiteErrorsStopTheSplashWithAnAlert() throws Exception {
        ShadowStatFs.registerStats(Connection.getDatabaseDir(), 100000, 100, 100); // 400 KB free: under 1 MB
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // This alert is already up after setup, with no waiting, and no next activity is started,
        // so the splash stops at the storage check.
        assertAlertFinishes(start, R.string.start_error_low_space_message);
        assertNull(shadowOf(start).getNextStartedActivity());

        // With 50000 available blocks at the same block size, about 200 MB are free, far over the
        // 1 MB limit, so the next start gets past storage and reaches the database.
        ShadowStatFs.registerStats(Connection.getDatabaseDir(), 100000, 50000, 50000);

        // The SQLiteDatabase is read by reflection from the connection's private mDatabase field,
        // so that a table can be dropped under the app.
        SQLiteDatabase db = ReflectionHelpers.getField(Connection.getDatabaseManager().getDatabaseConnection(), "mDatabase");
        // Without the search table the start runs into an SQLite error and shows the matching
        // message instead of moving on.
        db.execSQL("DROP TABLE search");
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // This alert comes later than the low-space one; assertAlertFinishes has reset the latest
        // alert, so waitForAlert waits for the new one instead of returning the old.
        waitForAlert();
        assertAlertFinishes(start, R.string.start_error_sqlite_message);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    /**
     * Checks that the latest alert shows the given string, that the activity stays open until the
     * negative button is pressed, and that the press finishes it. The reset at the end keeps this
     * alert from being found by the next lookup.
     */
    private static void assertAlertFinishes(StartActivity start, int messageId) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(messageId), shadowOf(alert).getMessage().toString());
        assertFalse(start.isFinishing());
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppMain.idle(100);
        assertTrue(start.isFinishing());
        ShadowAlertDialog.reset();
    }

    @Test
    public void signInAfterRegistrationKeepsTheTokenAndAWrongPasswordIsRefused() throws Exception {
        Connection.getPrefs().setToken(null);
        // The nanoTime suffix gives each run a distinct address to register.
        String email = "older-ui-" + System.nanoTime() + "@example.org";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.buttonRegister).performClick();
        ShadowActivity.IntentForResult register = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity registration = Robolectric.buildActivity(RegisterActivity.class, register.intent).setup().get();
        ((TextView) registration.findViewById(R.id.editTextLogin)).setText("Older UI");
        ((TextView) registration.findViewById(R.id.editTextEmail)).setText(email);
        ((TextView) registration.findViewById(R.id.editTextPassword)).setText("secret1");
        ((TextView) registration.findViewById(R.id.editTextConfirmPassword)).setText("secret1");
        registration.findViewById(R.id.buttonRegister).performClick();
        waitForAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // the server's message
        AppMain.idle(100);
        // The result code is read only after the server's message is dismissed and queued work has
        // run.
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());

        // back on the sign-in screen it signs in with the new account
        shadowOf(login).receiveResult(register.intent, Activity.RESULT_OK, null);
        waitUntilFinishing(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Connection.getPrefs().isAuthorized());
        assertEquals("Older UI", Connection.getPrefs().getProfileName()); // the chat sends it
        // The password is not left in the default shared preferences under the AUTH_PASSWORD key.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(login).contains(Prefs.KEY.AUTH_PASSWORD));

        // Dropping the token signs out, and a new LoginActivity then fills in the address just
        // used.
        Connection.getPrefs().setToken(null);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, ((TextView) login.findViewById(R.id.editTextEmail)).getText().toString());
        ((TextView) login.findViewById(R.id.editTextPassword)).setText("secret2");
        // Cleared so that waitForAlert returns the refusal, not the registration alert that is
        // still held as the latest.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(login.getString(R.string.login_error_bad_email_or_password), shadowOf(waitForAlert()).getMessage().toString());
        assertFalse(login.isFinishing());
        assertFalse(Connection.getPrefs().isAuthorized());
    }

    @Test
    public void socialSignInKeepsTheSessionOfTheNetworksUserOrShowsTheRefusal() throws Exception {
        Connection.getPrefs().setToken(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each social button opens a dialog holding a browser, and webSignIn completes that
        // browser's flow by hand.
        login.findViewById(R.id.buttonLoginTwitter).performClick();
        // With fail=1 appended, the flow ends in the refusal alert checked next, and no session is
        // kept.
        webSignIn("&fail=1");
        assertEquals("Sign-in refused", shadowOf(waitForAlert()).getMessage().toString());
        assertFalse(Connection.getPrefs().isAuthorized());

        // The same LoginActivity takes a second network after the refusal; without the extra query
        // the flow succeeds and finishes the screen.
        login.findViewById(R.id.buttonLoginVkontakte).performClick();
        webSignIn("");
        waitUntilFinishing(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Connection.getPrefs().isAuthorized());
        // Both the active network and the profile's network are set to the one used.
        assertEquals(Prefs.SOCIAL_VKONTAKTE, Connection.getPrefs().getActiveSocial());
        assertEquals(Prefs.SOCIAL_VKONTAKTE, Connection.getPrefs().getProfileSocial());
        assertEquals("Vkontakte user", Connection.getPrefs().getProfileName());
    }

    /** What the sign-in dialog's browser does: loads the page (with extra query) and the page it redirects to. */
    private static void webSignIn(String extra) throws Exception {
        // The sign-in dialog is the latest dialog shown, and its WebView is read by reflection
        // from the private mBrowser field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView browser = ReflectionHelpers.getField(dialog, "mBrowser");
        // Robolectric's WebView records URLs without fetching them, so the page is requested
        // directly over HTTP with the extra query appended.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(browser).getLastLoadedUrl() + extra).openConnection();
        // Redirects are not followed, so the Location header (the page the browser would load
        // next) can be read; getHeaderField sends the request.
        page.setInstanceFollowRedirects(false);
        String next = page.getHeaderField("Location");
        // Replaying onPageStarted and onPageFinished on the app's WebViewClient with that target
        // is what closes the dialog.
        shadowOf(browser).getWebViewClient().onPageStarted(browser, next, null);
        shadowOf(browser).getWebViewClient().onPageFinished(browser, next);
        assertFalse(dialog.isShowing());
    }

    /**
     * Polls every 20 ms, sleeping and then idling 20, until the activity is finishing or ten
     * seconds pass; on timeout it returns quietly, and the caller's next assertion fails.
     */
    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            AppMain.idle(20);
        }
    }

    /**
     * Uses the same polling as waitUntilFinishing, but for any alert dialog, and returns null if
     * none appears within ten seconds. Callers reset ShadowAlertDialog first when an older alert
     * could still be the latest.
     */
    private static AlertDialog waitForAlert() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            AppMain.idle(20);
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void homeTabShowsStandInBannersAndATileOpensItsDetails() throws Exception {
        MainFragment home = laterRunMain();
        // Carousel titles follow the server's banners in order; tileTexts groups the tiles' texts,
        // and the third group is empty.
        assertEquals(Arrays.asList("The Harbour Lights", "Summer open-air concert announced"), AppMain.carouselTitles(home));
        assertEquals(Arrays.asList(Arrays.asList("Mirko Vale - Night Drive", "Ada Marsh - Blue Rooms (live)"),
                Collections.singletonList("Nova Lane releases a second album"), Collections.emptyList()), AppMain.tileTexts(home));

        View tile = clickable(home.testGetListView().getRefreshableView(), "Ada Marsh - Blue Rooms (live)");
        tile.performClick();
        AppMain.idle(500);
        // The detail screen is pushed onto the home tab's own stack, so it becomes the top child
        // of TabMainFragment.
        Fragment top = TabMainFragment.getInstance().getTopChildFragment();
        assertTrue(top instanceof BannerDetailsFragment);
        // The tile's tag holds the banner id, which reaches the detail fragment as its banner_id
        // argument.
        assertEquals(tile.getTag(R.string.banner_controller_view_tag_id), top.getArguments().getLong("banner_id"));
        assertEquals("Ada Marsh - Blue Rooms (live)", ((TextView) top.getView().findViewById(R.id.bannerTitleTextView)).getText().toString());
    }

    /** The view carrying the click listener whose texts hold the given one. */
    private static View clickable(View view, String text) {
        // Searches depth-first in pre-order, so a view that passes both tests is returned before
        // its children are searched and the outermost match wins; returns null when nothing
        // matches.
        if (view.hasOnClickListeners() && AppMain.texts(view).contains(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sideMenuSwitchesTabsAndTheProgrammeShowsToday() throws Exception {
        MainFragment home = laterRunMain();
        MainActivity main = (MainActivity) home.getActivity();
        ListView menu = main.findViewById(R.id.menuListView);
        // Each row pairs the tab fragment class with the child fragment expected on top after
        // clicking the menu position at the same index in positions.
        Class<?>[][] rows = {{TabNewsFragment.class, NewsFragment.class}, {TabOnlineProgrammFragment.class, OnlineProgrammFragment.class},
                {TabSettingsFragment.class, SettingsFragment.class}, {TabMainFragment.class, MainFragment.class}};
        int[] positions = {3, 5, 6, 0};
        for (int i = 0; i < positions.length; i++) {
            menu.performItemClick(null, positions[i], 0);
            AppMain.idle(500);
            TabFragment shown = null;
            // Exactly one tab fragment in the activity's manager may be added and not detached; a
            // second one fails the one-tab check.
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof TabFragment && f.isAdded() && !f.isDetached()) {
                    assertNull("one tab at a time", shown);
                    shown = (TabFragment) f;
                }
            }
            assertEquals(rows[i][0], shown.getClass());
            assertEquals(rows[i][1], shown.getTopChildFragment().getClass());
            assertTrue(shown.getTopChildFragment().isResumed());
            if (shown instanceof TabOnlineProgrammFragment) { // today's programme from the backend
                View list = shown.getTopChildFragment().getView().findViewById(R.id.listView);
                // The programme list fills from the server asynchronously, so the test polls until
                // a row with that title shows up.
                OlderUiScreensTest.until(() -> OlderUiScreensTest.withText(list, "Morning Show") != null);
            }
        }
    }

    @Test
    public void settingsAboutRowsOpenTheAppsAndTheDevelopersScreens() throws Exception {
        MainActivity main = (MainActivity) laterRunMain().getActivity();
        ((ListView) main.findViewById(R.id.menuListView)).performItemClick(null, 6, 0);
        AppMain.idle(500);
        main.findViewById(R.id.settingsAbout).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(EPAboutActivity.class.getName(), about.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(EPAboutActivity.class, about).setup().get();
        assertEquals("Европа Плюс ТВ", ((TextView) screen.findViewById(R.id.textViewAppName)).getText().toString());
        assertEquals("Версия 1.0", ((TextView) screen.findViewById(R.id.textViewVersion)).getText().toString());
        main.findViewById(R.id.settingsDeveloperInfo).performClick();
        // The developer row starts a different activity, AboutActivity.
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftSwipeOnAFavouriteInTheOpenMenuShowsRemoveWhichRemovesIt() throws Exception {
        MainFragment home = laterRunMain();
        MainActivity main = (MainActivity) home.getActivity();
        // The banner id comes from the tile's tag and is marked as a favourite straight in the
        // database, without going through the UI.
        long id = (Long) clickable(home.testGetListView().getRefreshableView(), "Nova Lane releases a second album").getTag(R.string.banner_controller_view_tag_id);
        Connection.getDatabaseManager().getDatabaseConnection().getUpdater().updateFavoritesState(true, id);
        main.findViewById(R.id.button_favorites).performClick();
        SwipeListView list = main.findViewById(R.id.favoritesListView2);
        OlderUiScreensTest.until(() -> list.getChildCount() > 0);
        ViewGroup row = (ViewGroup) list.getChildAt(0);

        // Drags left by half the row's width, starting 20 pixels in from the right edge at
        // mid-height.
        OlderUiScreensTest.swipe(row, row.getWidth() - 20, row.getHeight() / 2f, -row.getWidth() / 2f, 0);
        // The swipe is taken by the list: the secondary menu stays open, and the row's last child
        // has moved left.
        assertTrue(main.getSlidingMenu().isSecondaryMenuShowing());
        assertTrue(row.getChildAt(row.getChildCount() - 1).getTranslationX() < 0);

        OlderUiScreensTest.tap(row.findViewById(R.id.buttonRemove));
        OlderUiScreensTest.until(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, list.getAdapter().getCount());
    }

    /** A later run, not signed in: MainActivity asks for the sign-in, which is cancelled, then shows its home tab. */
    private static MainFragment laterRunMain() throws InterruptedException {
        // Both prefs are set before the activity starts, because MainActivity reads them when it
        // opens.
        Connection.getPrefs().setFirstTimeRunning(false);
        Connection.getPrefs().setToken(null);
        AppMain.openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return AppMain.waitForHome();
    }
}
