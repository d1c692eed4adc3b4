/*
 * Drives older UI pieces inside a Robolectric activity: the VAST ad player against the backend
 * StandInServer and local XML files, the infinite pager's virtual-to-real position mapping and its
 * scroll speed factor, and CustomDialog's result callbacks. Work these views post to the main
 * looper runs only when a test idles that looper, so each step that waits for a callback idles it
 * before asserting. The load, click, vast and sorted helpers hold the repeated setup. mPlayer
 * keeps the last VASTPlayer so a test can read its parsed duration after loading.
 */
package com.zenrera.europaplustv.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.zenrera.europaplustv.R;
import com.zenrera.europaplustv.tool.vastParser.vast.VASTPlayer;
import com.zenrera.europaplustv.view.InfiniteViewPager.InfinitePagerAdapter;
import com.zenrera.europaplustv.view.InfiniteViewPager.InfiniteViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderUiViewsTest {

    /** The online view's pre-roll: an ad url goes to the backend, its VAST names the media to play. */
    @Test
    public void vastPlayerReportsTheMediaOfTheInLineAdOrAVastError() throws Exception {
        // StandInServer returns the base url of the backend it started, and the picked media url
        // is expected under that url.
        String backend = StandInServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals("ready " + backend + "/media/preroll.mp4", load(activity, "https://ads.example/meta/BLOCK?imp-id=1&rnd=7"));
        assertEquals(10000, mPlayer.getParsedDuration());

        // wrappers are followed to the InLine ad; its first media file Android plays is picked
        File inLine = vast("<Ad><InLine><Creatives><Creative><Linear><Duration>00:01:02.500</Duration><MediaFiles>"
                + "<MediaFile type=\"video/x-flv\">http://media.example/a.flv</MediaFile>"
                + "<MediaFile type=\"video/mp4\"> http://media.example/a.mp4 </MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad>");
        File wrapper = vast("<Ad><Wrapper><VASTAdTagURI>" + inLine.toURI() + "</VASTAdTagURI></Wrapper></Ad>");
        // The flv file is skipped, and the picked url is trimmed, so the spaces around the mp4
        // address in the MediaFile text do not reach vastReady.
        assertEquals("ready http://media.example/a.mp4", load(activity, wrapper.toURI().toString()));
        // 00:01:02.500 is 60000 + 2000 + 500 = 62500 milliseconds, so fractions of a second are
        // kept.
        assertEquals(62500, mPlayer.getParsedDuration());

        // The looping file must exist before its own file url can be written into it. It is
        // created empty first, then overwritten with a wrapper that points back to itself.
        File loop = vast("");
        Files.write(loop.toPath(), ("<VAST><Ad><Wrapper><VASTAdTagURI>" + loop.toURI()
                + "</VASTAdTagURI></Wrapper></Ad></VAST>").getBytes(StandardCharsets.UTF_8));
        File html = File.createTempFile("page", ".html");
        Files.write(html.toPath(), "<html><body/></html>".getBytes(StandardCharsets.UTF_8));
        File flashOnly = vast("<Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
                + "<MediaFile type=\"video/x-flv\">http://media.example/a.flv</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad>");

        // Each failure surfaces only as a code through vastError. The cases are a tag url that
        // yields no document, an HTML page, a VAST with no Ad, a wrapper chain that never reaches
        // an InLine ad, and an ad whose only media is flv.
        assertEquals("error 301", load(activity, "https://ads.example/no/such/tag"));
        assertEquals("error 100", load(activity, html.toURI().toString()));
        assertEquals("error 303", load(activity, vast("").toURI().toString()));
        assertEquals("error 302", load(activity, loop.toURI().toString()));
        assertEquals("error 403", load(activity, flashOnly.toURI().toString()));
    }

    /** The carousel and the gallery: virtual positions map onto the real pages, both ways. */
    @Test
    public void infinitePagerMapsVirtualPositionsOntoRealPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        // Uses the View-based instantiateItem and destroyItem overloads. It records each call with
        // the real position it was given, so the test sees which real pages the wrapper asks for.
        PagerAdapter pages = new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(View collection, int position) {
                calls.add("make " + position);
                View view = new View(collection.getContext());
                ((ViewGroup) collection).addView(view);
                return view;
            }

            @Override
            public void destroyItem(View collection, int position, Object view) {
                calls.add("drop " + position);
                ((ViewGroup) collection).removeView((View) view);
            }
        };
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(pages);
        assertEquals(3, adapter.getRealCount());
        // With no real pages the wrapper reports zero instead of a virtual count.
        assertEquals(0, new InfinitePagerAdapter(new EmptyAdapter()).getCount());

        InfiniteViewPager pager = new InfiniteViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(adapter);
        // Setting the adapter only schedules layout and page population, and idling the main
        // looper runs them.
        shadowOf(Looper.getMainLooper()).idle();
        // a new adapter starts at the offset, 100 rounds in, showing real page 0 and its neighbours
        assertEquals(300, pager.getCurrentItem());
        // The real position is the virtual one modulo the real count: 300 % 3 = 0 and 299 % 3 = 2.
        assertEquals(0, pager.getRealCurrentItem(pager.getCurrentItem()));
        assertEquals(2, pager.getRealCurrentItem(299));
        // Positions 299, 300 and 301 map to real pages 2, 0 and 1. Sorting ignores the order in
        // which they were made.
        assertEquals(List.of("make 0", "make 1", "make 2"), sorted(calls));

        calls.clear();
        // Jumping to 302 keeps pages 301 to 303 around it. 299 (real 2) and 300 (real 0) are
        // dropped, 302 (real 2) and 303 (real 0) are made, and 301 (real 1) is kept, which gives
        // the four calls.
        pager.setRealViewPagerCurrentItem(302, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("drop 0", "drop 2", "make 0", "make 2"), sorted(calls));
    }

    /** Auto-scroll slows the page move down by the factor, then goes back to the normal speed. */
    @Test
    public void scrollDurationFactorStretchesSmoothPageMoves() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InfiniteViewPager pager = new InfiniteViewPager(activity);
        // The fixed 600 by 400 size, plus the explicit measure and layout below, gives the pages a
        // width, so a smooth move has a distance to scroll over.
        activity.setContentView(pager, new FrameLayout.LayoutParams(600, 400));
        pager.setAdapter(new InfinitePagerAdapter(new EmptyAdapter() {
            @Override
            public int getCount() {
                return 3;
            }
        }));
        pager.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 600, 400);
        // The Scroller is read from ViewPager's private mScroller field, which holds the scroller
        // the pager runs its page moves on.
        Field field = ViewPager.class.getDeclaredField("mScroller");
        field.setAccessible(true);
        Scroller scroller = (Scroller) field.get(pager);

        pager.autoscrollSetCurrentItem(301);
        int normal = scroller.getDuration();
        assertTrue(normal > 0);
        // Jumping back to 300 without animation makes the second move cover the same one-page
        // distance, so only the factor differs between the two durations.
        pager.setRealViewPagerCurrentItem(300, false);
        pager.setScrollDurationFactor(3);
        pager.autoscrollSetCurrentItem(301);
        assertEquals(normal * 3, scroller.getDuration());
    }

    /** Positive button accepts; the negative, an alert's only button and backing out reject. */
    @Test
    public void dialogsReportTheButtonsAndRowsChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> results = new ArrayList<>();
        CustomDialog.OnDialogResultListener listener = new CustomDialog.OnDialogResultListener() {
            @Override
            public void rejected() {
                results.add("rejected");
            }

            @Override
            public void accepted() {
                results.add("accepted");
            }
        };

        // The single-button alert's button sits in the negative slot, so clicking it reports
        // rejected.
        click(CustomDialog.getDialog(activity, "Login?", R.string.dialog_button_yes, R.string.dialog_button_no, listener, null), DialogInterface.BUTTON_POSITIVE);
        click(CustomDialog.getDialog(activity, "Login?", R.string.dialog_button_yes, R.string.dialog_button_no, listener, null), DialogInterface.BUTTON_NEGATIVE);
        click(CustomDialog.getAlertDialog(activity, "Done", R.string.dialog_negative_button_title, listener, null), DialogInterface.BUTTON_NEGATIVE);
        // A zero negative label leaves the negative button hidden, and only the positive one
        // shows.
        AlertDialog dialog = (AlertDialog) CustomDialog.getDialog(activity, "Retry?", R.string.dialog_button_ok, 0, listener, null);
        dialog.show();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.cancel();
        // Cancel reaches the listener through a posted message, so the looper is idled before the
        // results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("accepted", "rejected", "rejected", "rejected"), results);

        results.clear();
        AlertDialog sheet = (AlertDialog) CustomDialog.getActionSheet(activity, null, new String[]{"fav", "share", "like"},
                new CustomDialog.OnActionSheetResultListener() {
                    @Override
                    public void selectedItem(int index) {
                        results.add("item " + index);
                    }

                    @Override
                    public void rejected() {
                        results.add("rejected");
                    }
                });
        sheet.show();
        // Position 2 is the third row, "like", so selectedItem gets 2.
        sheet.getListView().performItemClick(null, 2, 2);
        click(sheet, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("item 2", "rejected"), results);
    }

    /**
     * show() must come first because an AlertDialog builds its buttons only when shown. The click
     * is delivered as a posted message, hence the idle.
     */
    private static void click(android.app.Dialog dialog, int button) {
        dialog.show();
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private VASTPlayer mPlayer;

    /**
     * Starts a fresh VASTPlayer on the url and waits for its first vastReady or vastError, turned
     * into "ready <url>" or "error <code>". The click, complete and dismiss callbacks are ignored.
     */
    private String load(Activity activity, String url) throws Exception {
        final String[] result = new String[1];
        VASTPlayer.VASTPlayerListener listener = new VASTPlayer.VASTPlayerListener() {
            @Override
            public void vastReady(String pickedUrl) {
                result[0] = "ready " + pickedUrl;
            }

            @Override
            public void vastError(int error) {
                result[0] = "error " + error;
            }

            @Override
            public void vastClick() {
            }

            @Override
            public void vastComplete() {
            }

            @Override
            public void vastDismiss() {
            }
        };
        mPlayer = new VASTPlayer(activity, listener);
        mPlayer.loadVideoWithUrl(url);
        // Polls at most 1000 times with 10 ms sleeps, about 10 seconds, idling the main looper
        // each time so callbacks posted there run. If neither callback comes, null is returned and
        // the caller's equality check fails.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    /**
     * Writes the given Ad elements inside a VAST 2.0 root into a temp file that is removed on
     * exit. Its toURI gives the file url the player is handed.
     */
    private static File vast(String ads) throws Exception {
        File file = File.createTempFile("vast", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), ("<?xml version=\"1.0\"?><VAST version=\"2.0\">" + ads + "</VAST>")
                .getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static List<String> sorted(List<String> calls) {
        List<String> copy = new ArrayList<>(calls);
        java.util.Collections.sort(copy);
        return copy;
    }

    /**
     * A pager adapter with no pages, using the ViewGroup overloads. The scroll test subclasses it
     * with a count of 3.
     */
    private static class EmptyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = new View(container.getContext());
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
