package com.zenrera.evropa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.zenrera.europaplustv.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrera.evropa.entity.database.News;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.mapper.NewsMapper;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.ui.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/**
 * Starts the current UI's launcher (ui.activities.MainActivity) inside Robolectric against the
 * backend stand-in, waits for the news section to fill, prints what the first screen shows and
 * saves a PNG of it when -Dscreenshot.path is set. Not a test (no *Test name): run it through
 * {@link Launcher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppMain {

    @Test
    public void run() throws Exception {
        System.out.println("backend:  " + StandInServer.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // the news rows, the carousel and their images arrive from the stand-in on other threads
        idleUntil(() -> newsRows(list) > 0 && list.getAdapter().getItemViewType(0) == 0 && carouselTitle(list) != null, 20);
        // The condition never holds: this idles one more second so late images and layout settle.
        idleUntil(() -> false, 1);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        System.out.println("title:    " + toolbar.getTitle());
        System.out.println("section:  " + navigation.getMenu().findItem(navigation.getSelectedItemId()).getTitle());
        System.out.println("news:     " + newsRows(list) + " rows; the first ones:");
        List<News> news = DatabaseHelper.getNews();
        for (int i = 0; i < Math.min(3, news.size()); i++) {
            System.out.println("  " + (i + 1) + ". " + news.get(i).getTitle() + " (" + NewsMapper.newsToDate(news.get(i)) + ")");
        }
        System.out.println("carousel: " + carouselTitle(list));
        System.out.println("on screen under it: " + shownTitles(list));
        String shot = System.getProperty("screenshot.path");
        if (shot != null) {
            System.out.println("screenshot: " + screenshot(activity, new File(shot)).getAbsolutePath());
        }
    }

    /**
     * A fresh default event bus, as a new process has: a post from another thread still waiting
     * for the main looper when an earlier test ended (Robolectric then drops the looper's messages)
     * leaves the shared bus's delivery on the main thread stalled for every later test.
     */
    public static void freshEventBus() {
        // With the static instance null, the next EventBus.getDefault() builds a new bus;
        // subscribers on the old one are not carried over.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Runs the main looper (and its clock) until the condition holds or the seconds are over. */
    public static void idleUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // 1000L keeps the product in long arithmetic.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idleFor also moves the looper's clock 50 ms, so delayed posts run; the sleep gives
            // the network threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Rows of the news list that show a news item (not the carousel or the loading row). */
    public static int newsRows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 10) rows++;
        }
        return rows;
    }

    /** The banner title the carousel shows, null while it shows none. */
    public static String carouselTitle(RecyclerView list) {
        View pager = list.findViewById(R.id.pager);
        if (pager == null) return null;
        for (View name : findAll(pager, R.id.name)) {
            // Only a name actually visible on screen counts, since the pager also lays out pages
            // beside the shown one.
            if (name.getGlobalVisibleRect(new android.graphics.Rect()) && ((TextView) name).length() > 0) {
                return ((TextView) name).getText().toString();
            }
        }
        return null;
    }

    /** Titles of the news rows laid out on screen, top to bottom. */
    public static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    /** Rows a (paginated) list shows, the loading row aside. */
    public static int rows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) != Integer.MAX_VALUE - 50) rows++;
        }
        return rows;
    }

    /** A new account signed in as the sign-in screen leaves it: the token kept, the profile stored. */
    public static void signIn() throws Exception {
        String api = StandInServer.start() + "/api/v1.0/api.php?r=register/";
        String email = "user-" + System.nanoTime() + "@example.org";
        // The query is built without encoding; the address holds only letters, digits, '-', '@'
        // and '.'.
        read(api + "register&name=Listener&pass=secret1&email=" + email);
        JsonObject auth = new JsonParser().parse(read(api + "auth&pass=secret1&email=" + email)).getAsJsonObject();
        // The session token comes from data.europa_plus of the auth reply.
        HelperFactory.getPreferenceHelper().setToken(auth.getAsJsonObject("data").get("europa_plus").getAsString());
        // Fetches asynchronously; waits up to 10 s for the user to be stored.
        Tasks.getProfile();
        idleUntil(() -> DatabaseHelper.getUser() != null, 10);
    }

    private static String read(String url) throws IOException {
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // "\A" matches only at the start, so next() returns the whole body; an empty body
            // throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /**
     * Depth-first, the root included; views come back in tree order.
     */
    public static List<View> findAll(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) found.addAll(findAll(group.getChildAt(i), id));
        }
        return found;
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Needs a laid-out window: createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a relative path a parent; an existing directory is left as it is.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw new IOException("compress failed");
        }
        return file;
    }
}
