package com.zenrera.europaplustv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrera.europaplustv.work.Connection;
import com.zenrera.europaplustv.work.db.DatabaseManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * Starts the older UI inside Robolectric from its launcher: splash, tutorial on the first run,
 * then the main screen with its home tab filled from the backend stand-in. Not a test (no *Test
 * name): run it through {@link Launcher}. Its helpers also serve the tests of this package.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppMain {

    @Test
    public void run() throws Exception {
        // The backend must be up before the splash's background work calls it.
        System.out.println("backend:  " + StandInServer.start());
        // 50000 free blocks of 4 KiB is 204,800,000 bytes, about 195 MiB.
        device(50000);

        // setup() takes the activity through create, start and resume.
        Intent next = splash(Robolectric.buildActivity(StartActivity.class).setup().get());
        System.out.println("splash -> " + next.getComponent().getShortClassName());
        // The tutorial comes only on a first run; otherwise the splash goes straight to the main
        // screen.
        if (next.getComponent().getClassName().equals(TutorialActivity.class.getName())) {
            next = tutorial(next);
        }
        MainActivity main = openMain(next);
        MainFragment home = waitForHome();

        List<String> carousel = carouselTitles(home);
        System.out.println("home tab, carousel: " + carousel.size() + " banners " + carousel);
        List<List<String>> tiles = tileTexts(home);
        System.out.println("home tab, tiles: " + tiles.size() + " rows");
        for (List<String> row : tiles) {
            System.out.println("  " + row);
        }
        // A screenshot is taken only when -Dscreenshot.path is given. The call is fully qualified
        // because that class has the same simple name as this one.
        String shot = System.getProperty("screenshot.path");
        if (shot != null) {
            System.out.println("screenshot: " + com.zenrera.evropa.AppMain.screenshot(main, new File(shot)).getAbsolutePath());
        }
    }

    /**
     * What a freshly started app on a device has and Robolectric does not give by itself: no
     * database connections of earlier tests (DatabaseManager keeps one per thread for the process,
     * while Robolectric gives every test a new database on the same threads), free space on the
     * database's volume (4 KiB blocks) and network type names, which Reachibility reads.
     */
    static void device(int freeBlocks) {
        // Clearing the map makes DatabaseManager open a new connection on this test's database
        // instead of reusing one bound to an earlier database.
        ReflectionHelpers.<Map<?, ?>>getStaticField(DatabaseManager.class, "sDatabaseConnectionsMap").clear();
        // There are 100000 blocks in all, and freeBlocks of them are both free and available.
        ShadowStatFs.registerStats(Connection.getDatabaseDir(), 100000, freeBlocks, freeBlocks);
        ConnectivityManager cm = (ConnectivityManager) Connection.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            // The type name is set by reflection: "WIFI" for a Wi-Fi network, "MOBILE" for every
            // other type.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /** Lets the splash's background work run until it starts the next screen. */
    static Intent splash(Activity start) throws InterruptedException {
        // The splash gets 15 s of wall time.
        return waitForStartedActivity(start, 15000);
    }

    /** Swipes through the tutorial's pages and taps its button; returns the intent it starts. */
    static Intent tutorial(Intent intent) {
        Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        int pages = pager.getAdapter().getCount();
        // Page 0 is already showing, so 3 pages take two moves, to 1 and then to 2. Each move
        // idles 300 ms so its smooth scroll ends.
        for (int i = 1; i < pages; i++) {
            pager.setCurrentItem(i, true);
            idle(300);
        }
        System.out.println("tutorial: swiped to page " + (pager.getCurrentItem() + 1) + " of " + pages);
        tutorial.findViewById(R.id.launchAppContainer).performClick();
        // This takes the intent off the shadow's queue, so a later call will not see it again.
        Intent next = shadowOf(tutorial).getNextStartedActivity();
        System.out.println("tutorial -> " + next.getComponent().getShortClassName() + (tutorial.isFinishing() ? " (tutorial finished)" : ""));
        return next;
    }

    /**
     * Starts MainActivity; when it asks for the sign-in screen (first run without a sign-in), the
     * user backs out of it: the result comes back cancelled while MainActivity was stopped.
     */
    static MainActivity openMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        // This is only non-null when MainActivity asked for the sign-in screen.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        if (login != null) {
            // Robolectric records a start-for-result in both lists. Draining the plain one keeps
            // later getNextStartedActivity calls from returning this sign-in start.
            shadowOf(main).getNextStartedActivity(); // the same start, in the list of all starts
            System.out.println("main -> " + login.intent.getComponent().getShortClassName()
                    + " for result " + login.requestCode + ", cancelled");
            // The caller is paused and stopped before the result arrives, as happens on a device
            // while the sign-in screen covers it. It is restarted afterwards.
            controller.pause().stop();
            shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
            controller.restart().resume().postResume();
        }
        return main;
    }

    /** Idles until the home tab's carousel and tiles are filled, then lets the tiles' animations end. */
    static MainFragment waitForHome() throws InterruptedException {
        // The 15 s budget is wall time; the looper's clock only moves through idle.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            MainFragment home = TabMainFragment.getInstance() == null ? null : (MainFragment) TabMainFragment.getInstance().getMainFragment();
            // A null adapter or an empty list both count as not yet filled.
            if (home != null && home.isResumed() && tiles(home) != null && tiles(home).getCount() > 0) {
                // Two seconds of looper time let the tiles' animations end before their texts are
                // read.
                idle(2000);
                return home;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("home tab not filled");
            // The sleep gives background threads time to run; idle then delivers what they posted
            // to the main thread.
            Thread.sleep(50);
            idle(50);
        }
    }

    /** The tiles' adapter under the list's headers (the ad slot and the carousel). */
    static ListAdapter tiles(MainFragment home) {
        ListAdapter adapter = home.testGetListView().getRefreshableView().getAdapter();
        // This returns null while the list has no headers yet, and waitForHome treats that as not
        // filled.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : null;
    }

    /** Distinct texts of the carousel pages the pager holds. */
    static List<String> carouselTitles(MainFragment home) {
        ViewPager pager = home.getView().findViewById(R.id.viewPager);
        Set<String> titles = new LinkedHashSet<>();
        // The pager only holds the pages it keeps attached, not every banner. The set drops
        // repeated pages of the looping adapter and keeps their order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.addAll(texts(pager.getChildAt(i)));
        }
        return new ArrayList<>(titles);
    }

    /** The visible texts of every tile row, each drawn by the list's own adapter. */
    static List<List<String>> tileTexts(MainFragment home) {
        ListView list = home.testGetListView().getRefreshableView();
        ListAdapter adapter = tiles(home);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter inflate each row afresh; the rows are never
            // attached to the list.
            rows.add(texts(adapter.getView(i, null, list)));
        }
        return rows;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Subtrees that are invisible or gone are skipped whole. Empty texts are skipped, and the
        // others are trimmed.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add(((TextView) view).getText().toString().trim());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /** Runs the main looper for the given time of the (paused) clock. */
    static void idle(long millis) {
        // This advances the paused looper clock by millis, running the tasks that fall due; wall
        // time is not spent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper while background tasks run, until the activity starts another one. */
    static Intent waitForStartedActivity(Activity activity, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        Intent intent;
        // Each call consumes one started intent; the first one found is returned.
        while ((intent = shadowOf(activity).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError("nothing started by " + activity);
            Thread.sleep(50);
            // idle() runs only the tasks due now and does not advance the clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return intent;
    }
}
