package com.zenrera.europaplustv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrera.common.fragments.TabFragment;
import com.zenrera.europaplustv.work.Connection;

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

    @Before
    public void setUp() {
        StandInServer.start();
        AppMain.device(50000);
    }

    @Test
    public void firstRunGoesThroughTutorialLaterRunsStraightToMain() throws Exception {
        Connection.getPrefs().setFirstTimeRunning(true);
        Connection.getPrefs().setToken(null);
        Intent next = AppMain.splash(Robolectric.buildActivity(StartActivity.class).setup().get());
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        next = AppMain.tutorial(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // the first run without a sign-in asks for it; the flag is cleared
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(300, login.requestCode);
        assertEquals(login.intent, shadowOf(main).getNextStartedActivity());
        assertFalse(Connection.getPrefs().isFirstTimeRunning());

        next = AppMain.splash(Robolectric.buildActivity(StartActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lowStorageAndSQLiteErrorsStopTheSplashWithAnAlert() throws Exception {
        ShadowStatFs.registerStats(Connection.getDatabaseDir(), 100000, 100, 100); // 400 KB free: under 1 MB
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertAlertFinishes(start, R.string.start_error_low_space_message);
        assertNull(shadowOf(start).getNextStartedActivity());

        ShadowStatFs.registerStats(Connection.getDatabaseDir(), 100000, 50000, 50000);

        SQLiteDatabase db = ReflectionHelpers.getField(Connection.getDatabaseManager().getDatabaseConnection(), "mDatabase");
        db.execSQL("DROP TABLE search");
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitForAlert();
        assertAlertFinishes(start, R.string.start_error_sqlite_message);
        assertNull(shadowOf(start).getNextStartedActivity());
    }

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
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());

        // back on the sign-in screen it signs in with the new account
        shadowOf(login).receiveResult(register.intent, Activity.RESULT_OK, null);
        waitUntilFinishing(login);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(Connection.getPrefs().isAuthorized());

        Connection.getPrefs().setToken(null);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, ((TextView) login.findViewById(R.id.editTextEmail)).getText().toString());
        ((TextView) login.findViewById(R.id.editTextPassword)).setText("secret2");
        ShadowAlertDialog.reset();
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(login.getString(R.string.login_error_bad_email_or_password), shadowOf(waitForAlert()).getMessage().toString());
        assertFalse(login.isFinishing());
        assertFalse(Connection.getPrefs().isAuthorized());
    }

    private static void waitUntilFinishing(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            AppMain.idle(20);
        }
    }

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
        assertEquals(Arrays.asList("The Harbour Lights", "Summer open-air concert announced"), AppMain.carouselTitles(home));
        assertEquals(Arrays.asList(Arrays.asList("Mirko Vale - Night Drive", "Ada Marsh - Blue Rooms (live)"),
                Collections.singletonList("Nova Lane releases a second album"), Collections.emptyList()), AppMain.tileTexts(home));

        View tile = clickable(home.testGetListView().getRefreshableView(), "Ada Marsh - Blue Rooms (live)");
        tile.performClick();
        AppMain.idle(500);
        Fragment top = TabMainFragment.getInstance().getTopChildFragment();
        assertTrue(top instanceof BannerDetailsFragment);
        assertEquals(tile.getTag(R.string.banner_controller_view_tag_id), top.getArguments().getLong("banner_id"));
        assertEquals("Ada Marsh - Blue Rooms (live)", ((TextView) top.getView().findViewById(R.id.bannerTitleTextView)).getText().toString());
    }

    /** The view carrying the click listener whose texts hold the given one. */
    private static View clickable(View view, String text) {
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
        Class<?>[][] rows = {{TabNewsFragment.class, NewsFragment.class}, {TabOnlineProgrammFragment.class, OnlineProgrammFragment.class},
                {TabSettingsFragment.class, SettingsFragment.class}, {TabMainFragment.class, MainFragment.class}};
        int[] positions = {3, 5, 6, 0};
        for (int i = 0; i < positions.length; i++) {
            menu.performItemClick(null, positions[i], 0);
            AppMain.idle(500);
            TabFragment shown = null;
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
                OlderUiScreensTest.until(() -> OlderUiScreensTest.withText(list, "Morning Show") != null);
            }
        }
    }

    /** A later run, not signed in: MainActivity asks for the sign-in, which is cancelled, then shows its home tab. */
    private static MainFragment laterRunMain() throws InterruptedException {
        Connection.getPrefs().setFirstTimeRunning(false);
        Connection.getPrefs().setToken(null);
        AppMain.openMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        return AppMain.waitForHome();
    }
}
