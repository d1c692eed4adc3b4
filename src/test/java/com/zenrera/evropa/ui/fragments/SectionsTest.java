/*
 * Runs the launcher's MainActivity under Robolectric against the server started by
 * StandInServer.start, selecting bottom-navigation sections and checking their lists, players and
 * dialogs, plus the screens they start. Each test gets a newly built activity and toolbar in
 * setUp. tearDown destroys the activity and deletes the stored user. Replies arrive
 * asynchronously, so most waits go through AppMain.idleUntil; a condition that never holds, as in
 * idleUntil(() -> false, 1), makes it run to its limit as a fixed pause. Each activity a screen
 * starts is rebuilt from the recorded intent with Robolectric.buildActivity and destroyed by the
 * test.
 */
package com.zenrera.evropa.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.zenrera.europaplustv.R;
import com.zenrera.evropa.AppMain;
import com.zenrera.evropa.helpers.DatabaseHelper;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.network.eventbus.ClipsCount;
import com.zenrera.evropa.services.PlayerService;
import com.zenrera.evropa.services.player.PlaybackManager.PlaybackState;
import com.zenrera.evropa.services.player.RadioPlaybackManager;
import com.zenrera.evropa.ui.activities.MainActivity;
import com.zenrera.evropa.ui.activities.detail.DetailActivity;
import com.zenrera.evropa.ui.activities.player.PlayerClipActivity;
import com.zenrera.evropa.ui.activities.profile.ReportActivity;
import com.zenrera.evropa.ui.dialog.CreateCommentDialog;
import com.zenrera.evropa.ui.fragments.artists.ArtistsFragment;
import com.zenrera.evropa.ui.fragments.artists.ArtistsPageFragment;
import com.zenrera.evropa.ui.fragments.online.CommonOnlineFragment;
import com.zenrera.evropa.ui.fragments.online.OnlineFragment;
import com.zenrera.evropa.ui.fragments.profile.ProfileFragment;
import com.zenrera.evropa.ui.fragments.video.VideoFragment;
import java.time.Duration;
import com.zenrera.evropa.utils.DeviceUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The launcher's sections against the backend stand-in, as a user goes through them: video (tabs
 * shown again, a favourite, a clip played, search), artists (paged to the end, a detail), online
 * (live TV with its ad break, chat, like, programme) and profile (signed in, the radio, a report,
 * sign-out).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the artist's header is blurred
public class SectionsTest {

    /**
     * This is the controller for the MainActivity built in setUp; tearDown and the online test
     * drive the activity's lifecycle through it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Toolbar toolbar;
    /**
     * Holds the base URL returned by StandInServer.start; expected URLs append paths to it, as in
     * backend + "/upload/video/101.mp4".
     */
    private String backend;

    @Before
    public void setUp() {
        backend = StandInServer.start();
        AppMain.freshEventBus();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        toolbar = activity.findViewById(R.id.toolbar);
    }

    @After
    public void tearDown() {
        // The activity is stopped and destroyed before the user is deleted.
        controller.pause().stop().destroy();
        DatabaseHelper.deleteUser(); // the store outlives the test
    }

    @Test
    public void videoTabsShownAgainKeepTheirClipsAFavouriteIsToggledAndAClipPlayed() throws Exception {
        VideoFragment video = (VideoFragment) select(R.id.navigation_video);
        // Favourites and the stand-in's three clip types; the clip types' reply sets the tabs again
        AppMain.idleUntil(() -> video.fragments.size() == 4 && rows(video.fragments.get(1)) == 20, 20);
        // A fixed pause, so the second reply that rebuilds the tabs has arrived before Hits is
        // counted again.
        AppMain.idleUntil(() -> false, 1);
        AppMain.idleUntil(() -> rows(video.fragments.get(1)) == 20, 10);
        // Taken only after the rebuild, so this is the Hits page that the rest of the test keeps.
        Fragment hits = video.fragments.get(1);
        assertSame(video.viewPager, hits.getView().getParent());

        // another clip type's count, equal to the Hits rows, leaves the Hits paging on
        EventBus.getDefault().post(new ClipsCount(2, 20));
        RecyclerView hitsList = hits.getView().findViewById(R.id.list);
        // Scrolling to the last of the 20 rows asks for the next page, which takes the count from
        // 20 to 23.
        hitsList.scrollToPosition(19);
        AppMain.idleUntil(() -> rows(hits) == 23, 10);
        assertEquals(23, rows(hits));
        hitsList.scrollToPosition(0);
        // Scrolls back to the top, so row 0's holder exists for the clicks further down.
        AppMain.idleUntil(() -> hitsList.findViewHolderForAdapterPosition(0) != null, 5);

        // Live drops the Hits page's view; back on Hits the same page shows its clips again
        video.viewPager.setCurrentItem(3, false);
        AppMain.idleUntil(() -> hits.getView() == null, 5);
        assertNull(hits.getView());
        video.viewPager.setCurrentItem(1, false);
        AppMain.idleUntil(() -> rows(hits) == 23, 10);
        // The pager keeps the same fragment instance and refills its recreated view.
        assertSame(hits, video.fragments.get(1));
        assertEquals(23, rows(hits));

        // a star puts the clip in Favourites, where taking it off empties the tab again
        RecyclerView list = hits.getView().findViewById(R.id.list);
        AppMain.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 5);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite_checkbox).performClick();
        video.viewPager.setCurrentItem(0, false);
        Fragment favourites = video.fragments.get(0);
        // Both the row and its title view must exist before the title is read.
        AppMain.idleUntil(() -> rows(favourites) == 1 && favourites.getView().findViewById(R.id.title) != null, 5);
        assertEquals("Nova Lane - Northern Lights", text(favourites.getView(), R.id.title));
        // The stored favourite keeps the image path relative, without the backend prefix.
        assertEquals("/upload/clips/101.png", DatabaseHelper.getFavoriteClips().get(0).getSrc());
        favourites.getView().findViewById(R.id.favorite_checkbox).performClick();
        AppMain.idleUntil(() -> rows(favourites) == 0, 5);
        assertEquals(0, rows(favourites));
        // A fixed pause so Hits can take up the removal; its first row's star is then unchecked.
        AppMain.idleUntil(() -> false, 1);
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite_checkbox)).isChecked());

        // a clip's screen plays its file from the backend
        video.viewPager.setCurrentItem(1, false);
        AppMain.idleUntil(() -> false, 1);
        // Tapping the row starts DetailActivity, which is rebuilt here from the recorded intent.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        detail.get().findViewById(R.id.play_button).performClick();
        Intent play = shadowOf(detail.get()).getNextStartedActivity();
        // The play intent carries the full file URL: the backend base plus the clip's path.
        assertEquals(backend + "/upload/video/101.mp4", play.getStringExtra("field_video_url"));
        ActivityController<PlayerClipActivity> player = Robolectric.buildActivity(PlayerClipActivity.class, play).setup();
        // The player view is the first child of the activity's content view.
        JWPlayerView view = (JWPlayerView) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(backend + "/upload/video/101.mp4", view.getConfig().getPlaylist().get(0).getFile());
        assertTrue(view.isPlaying());
        // The player closes before the detail screen that started it.
        player.pause().stop().destroy();
        detail.pause().stop().destroy();
    }

    @Test
    public void videoSearchListsTheClipsFound() throws Exception {
        VideoFragment video = (VideoFragment) select(R.id.navigation_video);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("nova lane", false);
        // The results list is the second child of the fragment's root view; while it shows, the
        // pager is hidden.
        RecyclerView found = (RecyclerView) ((ViewGroup) video.getView()).getChildAt(1);
        AppMain.idleUntil(() -> AppMain.rows(found) == 2, 10);
        assertEquals(2, AppMain.rows(found));
        assertEquals(View.GONE, video.viewPager.getVisibility());

        search.collapseActionView();
        assertEquals(View.VISIBLE, video.viewPager.getVisibility());
    }

    @Test
    public void artistSearchListsTheArtistsOfTheLastTextOnly() throws Exception {
        ArtistsFragment artists = (ArtistsFragment) select(R.id.navigation_artists);
        MenuItem search = toolbar.getMenu().findItem(R.id.action_search);
        search.expandActionView();
        SearchView field = (SearchView) search.getActionView();
        field.setQuery("a", false);
        // One second on the main looper lets the search for "a" go out before the text changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the search for "a" is out when the text changes: its answer is not taken for the new text
        field.setQuery("nova", false);
        RecyclerView found = (RecyclerView) ((ViewGroup) artists.getView()).getChildAt(1);
        AppMain.idleUntil(() -> AppMain.rows(found) == 1, 10);
        // An extra pause after the single row appears gives a late answer for "a" time to replace
        // the list, which must not happen.
        AppMain.idleUntil(() -> false, 1);
        assertEquals(1, AppMain.rows(found));
    }

    @Test
    public void artistsPageToTheEndAndOneOpensItsDetail() throws Exception {
        ArtistsFragment artists = (ArtistsFragment) select(R.id.navigation_artists);
        AppMain.idleUntil(() -> rows(artists.fragments.get(0)) == 20, 10);
        ArtistsPageFragment page = (ArtistsPageFragment) artists.fragments.get(0);
        RecyclerView list = page.getView().findViewById(R.id.list);
        // each scroll to the end asks for a page (from a random offset) until the total is held
        for (int i = 0; i < 30 && !page.hasLoadedAllItems(); i++) {
            // Scrolling to the top first makes each jump to the last row a fresh scroll that can
            // ask for more.
            list.scrollToPosition(0);
            AppMain.idleUntil(() -> false, 1);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            AppMain.idleUntil(() -> false, 1);
        }
        assertTrue(page.hasLoadedAllItems());
        // The list ends at 25 artists, up from the 20 on the first page.
        assertEquals(25, rows(page));

        list.scrollToPosition(0);
        AppMain.idleUntil(() -> false, 1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        WebView page201 = detail.get().findViewById(R.id.web_view);
        // The first artist, id 201, loads its content page from the backend API in the web view;
        // only the start of the URL is compared, since the query goes on after it.
        assertTrue(shadowOf(page201).getLastLoadedUrl().startsWith(backend + "/api/v1.0/api.php?r=content/get&model=artists&id=201&"));
        assertTrue(AppMain.findAll(detail.get().findViewById(R.id.table_layout_container), R.id.text).stream()
                .anyMatch(v -> ((TextView) v).getText().toString().contains("Pop")));
        detail.pause().stop().destroy();
    }

    @Test
    public void onlineSetsUpTheLiveTvWithItsAdBreakTakesChatAndALikeAndListsTheProgramme() throws Exception {
        // Waits until schedulers are stored in the database before signing in and opening the
        // online section.
        AppMain.idleUntil(() -> !DatabaseHelper.getSchedulers().isEmpty(), 10);
        AppMain.signIn();
        CommonOnlineFragment online = (CommonOnlineFragment) select(R.id.navigation_online);
        View tv = online.fragments.get(0).getView();
        JWPlayerView player = tv.findViewById(R.id.player);
        AppMain.idleUntil(() -> player.getConfig() != null, 10);
        // the house ad plays first (the player stand-in never ends it): its end sets up the stream
        ((OnlineFragment) online.fragments.get(0)).onComplete();
        // After onComplete, the first playlist item switches to a file under backend + "/live/".
        AppMain.idleUntil(() -> player.getConfig().getPlaylist().get(0).getFile().startsWith(backend + "/live/"), 10);
        PlaylistItem stream = player.getConfig().getPlaylist().get(0);
        assertTrue(stream.getFile().startsWith(backend + "/live/smil:tv.smil/playlist.m3u8"));
        // the house ad took the pre-roll's place: the stream keeps the mid-roll break
        assertEquals(1, stream.getAdSchedule().size());
        AdBreak midroll = stream.getAdSchedule().get(0);
        // The mid-roll offset is held as the string "600", and its tag URL points at the backend.
        assertEquals("600", midroll.getOffset());
        assertEquals(backend + "/meta/midroll", midroll.getAd().getTags().get(0));
        assertTrue(player.isPlaying());

        // in fullscreen a tap on the picture hides the chat, a second shows it
        player.setFullscreen(true, true);
        View chatList = tv.findViewById(R.id.list);
        player.performClick();
        assertEquals(View.GONE, chatList.getVisibility());
        player.performClick();
        assertEquals(View.VISIBLE, chatList.getVisibility());
        player.setFullscreen(false, true);

        // a like counts at once; a second one is refused
        TextView likes = tv.findViewById(R.id.like_count);
        // The like count stays empty until the server's count arrives.
        AppMain.idleUntil(() -> likes.length() > 0, 10);
        String before = likes.getText().toString();
        tv.findViewById(R.id.like_layout).performClick();
        AppMain.idleUntil(() -> !before.equals(likes.getText().toString()), 10);
        // One like adds exactly one; for example, "7" becomes "8".
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), likes.getText().toString());
        tv.findViewById(R.id.like_layout).performClick();
        // The refusal of a second like shows up as a child fragment tagged InfoDialog.
        AppMain.idleUntil(() -> online.fragments.get(0).getChildFragmentManager().findFragmentByTag("InfoDialog") != null, 10);
        assertNotNull(online.fragments.get(0).getChildFragmentManager().findFragmentByTag("InfoDialog"));

        // a chat message goes out and tops the list (the page read at the start is kept a second)
        tv.findViewById(R.id.fab_comment).performClick();
        // A fixed pause for the CreateCommentDialog fragment to show its dialog.
        AppMain.idleUntil(() -> false, 1);
        AlertDialog dialog = (AlertDialog) ((CreateCommentDialog) online.fragments.get(0).getChildFragmentManager()
                .findFragmentByTag("CreateCommentDialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.comment_edittext)).setText("Hello from the test");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView chat = tv.findViewById(R.id.list);
        AppMain.idleUntil(() -> chat.findViewHolderForAdapterPosition(0) != null
                && "Hello from the test".equals(text(chat.findViewHolderForAdapterPosition(0).itemView, R.id.text)), 10);
        assertEquals("Hello from the test", text(chat.findViewHolderForAdapterPosition(0).itemView, R.id.text));

        // the programme tab lists the day; a stop and start sets new pages in the pager
        online.viewPager.setCurrentItem(1, false);
        AppMain.idleUntil(() -> rows(online.fragments.get(1)) > 0, 10);
        // The programme tab shows one row per program item stored in the database.
        assertEquals(DatabaseHelper.getProgramItems().size(), rows(online.fragments.get(1)));
        Fragment programme = online.fragments.get(1);
        controller.pause().stop().start().resume();
        AppMain.idleUntil(() -> false, 1);
        // After the stop and start, index 1 holds a new fragment attached to the pager, and the
        // pager stays on page 1.
        assertFalse(programme == online.fragments.get(1));
        assertSame(online.viewPager, online.fragments.get(1).getView().getParent());
        assertEquals(1, online.viewPager.getCurrentItem());
    }

    @Test
    public void profileSignedInStartsTheRadioSendsAReportAndSignsOut() throws Exception {
        AppMain.signIn();
        ProfileFragment profile = (ProfileFragment) select(R.id.navigation_profile);
        assertEquals("Профиль", toolbar.getTitle());
        // Signed in, the toolbar has no subtitle; one is set only after sign-out.
        assertNull(toolbar.getSubtitle());
        assertEquals("Listener", text(profile.getView(), R.id.name));

        // the radio switch starts the service, which shows what is on air
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that the next started service is the one the radio row starts.
        shadowOf(app).clearStartedServices();
        row(profile, R.string.profile_player_mode).performClick();
        Intent radio = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.ACTION_PLAYBACK_PLAY, radio.getAction());
        // Each data source the shadow player gets reports a duration of 3600000 ms (one hour) and
        // no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // The service is built from the recorded intent and started with flags 0 and start id 1.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, radio).create().startCommand(0, 1);
        AppMain.idleUntil(RadioPlaybackManager.sharedManager()::isPlaying, 10);
        // a call interrupts it, and after the call it plays again
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        // The call state change reaches the service at once; the state is read without idling.
        assertEquals(PlaybackState.PLAYBACK_STATE_INTERRUPTED_PLAYING, service.get().getRadioPlaybackCurrentState());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(PlaybackState.PLAYBACK_STATE_PLAYING, service.get().getRadioPlaybackCurrentState());
        // so does another app that takes the audio for a while
        AppMain.idleUntil(RadioPlaybackManager.sharedManager()::isPlaying, 5);
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackState.PLAYBACK_STATE_INTERRUPTED_PLAYING, service.get().getRadioPlaybackCurrentState());
        service.get().onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackState.PLAYBACK_STATE_PLAYING, service.get().getRadioPlaybackCurrentState());
        // The notification read is the first one posted; it must carry the app name as its title
        // and open MainActivity.
        Notification playing = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(playing.contentIntent).getSavedIntent().getComponent().getClassName());
        service.destroy();

        // a report is sent and its screen closes; the device line names the SDK's release
        row(profile, R.string.profile_problem).performClick();
        ActivityController<ReportActivity> report = Robolectric.buildActivity(ReportActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ((EditText) report.get().findViewById(R.id.email)).setText("listener@example.org");
        ((EditText) report.get().findViewById(R.id.message)).setText("The radio stops");
        report.get().findViewById(R.id.send_button).performClick();
        // Sending finishes the screen after the server answers, and a toast confirms it.
        AppMain.idleUntil(report.get()::isFinishing, 10);
        assertEquals(app.getString(R.string.report_sent), ShadowToast.getTextOfLatestToast());
        // DeviceUtils reports the OS version ending in the release name of the SDK that
        // Robolectric runs.
        assertTrue(DeviceUtils.getDeviceOsVersion().endsWith(" VANILLA_ICE_CREAM"));
        report.pause().stop().destroy();

        shadowOf(activity).clickMenuItem(R.id.action_sign_out);
        // Sign-out completes asynchronously; once the subtitle appears, the user is gone from the
        // database and the preference helper reports signed out.
        AppMain.idleUntil(() -> toolbar.getSubtitle() != null, 10);
        assertEquals("Вы не вошли", toolbar.getSubtitle());
        assertNull(DatabaseHelper.getUser());
        assertFalse(HelperFactory.getPreferenceHelper().isAuthorized());
    }

    /**
     * Selects the bottom navigation item, pauses for the fragment transaction, then returns the
     * fragment found in R.id.container.
     */
    private Fragment select(int itemId) throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(itemId);
        AppMain.idleUntil(() -> false, 1);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static int rows(Fragment page) {
        // Returns -1 when the page has no view, so waits on a row count keep polling instead of
        // throwing while the view is missing.
        return page.getView() == null ? -1 : AppMain.rows(page.getView().findViewById(R.id.list));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The profile row titled with the string. */
    private static View row(ProfileFragment profile, int titleId) {
        // Scans the children of settings_container for one whose R.id.text reads the string, and
        // fails the test naming the missing title if none does.
        ViewGroup rows = profile.getView().findViewById(R.id.settings_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.text);
            if (title != null && profile.getString(titleId).equals(title.getText().toString())) return rows.getChildAt(i);
        }
        throw new AssertionError("no row " + profile.getString(titleId));
    }
}
