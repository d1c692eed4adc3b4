package com.zenrera.evropa.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.constants.Settings;
import com.zenrera.evropa.helpers.HelperFactory;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.receiver.AppMainReceiver;
import com.zenrera.evropa.services.PlayerService;
import com.zenrera.evropa.ui.callbacks.TabLayoutCallbacks;
import com.zenrera.evropa.ui.fragments.artists.ArtistsFragment;
import com.zenrera.evropa.ui.fragments.news.NewsFragment;
import com.zenrera.evropa.ui.fragments.online.CommonOnlineFragment;
import com.zenrera.evropa.ui.fragments.profile.ProfileFragment;
import com.zenrera.evropa.ui.fragments.video.VideoFragment;
import com.zenrera.evropa.utils.StopWordsUtils;
import com.zenrera.evropa.utils.UiUtils;

/**
 * The launcher: the five sections under a bottom navigation, opening on the news. The toolbar is
 * the action bar, so the sections' option menus (search, sign out) show in it; the tab strip is
 * shared by the sections that page.
 */
public class MainActivity extends BaseActivity implements TabLayoutCallbacks {

    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        initToolbar();
        // Must follow initToolbar, which finds the toolbar.
        setSupportActionBar(toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        BottomNavigationView bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        // Set before any section opens so show/hideNavigations reach the bottom bar.
        navigation = bottomNavigation;
        // Keeps all five labels visible.
        UiUtils.disableShiftMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            showSection(item.getItemId());
            return true;
        });
        // Tapping the open section again keeps it as it is.
        bottomNavigation.setOnNavigationItemReselectedListener(item -> {
        });
        // After a recreation the fragment manager brings the open section back itself.
        if (savedInstanceState == null) {
            // Fires the selection listener, which opens the news section.
            bottomNavigation.setSelectedItemId(R.id.navigation_news);
        }

        // Explicit, so the manifest receiver gets it on every Android version.
        sendBroadcast(new Intent(this, AppMainReceiver.class).setAction(AppMainReceiver.ACTION_APPLICATION_STARTED));
        // The ad schedule of the players (VAST breaks) comes from this file.
        Tasks.getAdSettingFile(Settings.STREAM_AD_CONFIG_URL);
        // Loaded on every start from the string resource.
        StopWordsUtils.initStopWords(getString(R.string.stop_words));
        // Playback resumes at launch only when background playing is enabled.
        if (HelperFactory.getPreferenceHelper().getBackgroundPlaying()) {
            PlayerService.PlaybackPlay(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The radio goes on after the app only when background playing is on and it plays.
        if (!HelperFactory.getPreferenceHelper().getBackgroundPlaying() || !PlayerService.isShouldPlay()) {
            stopService(new Intent(this, PlayerService.class));
        }
    }

    private void showSection(int itemId) {
        Fragment fragment;
        switch (itemId) {
            case R.id.navigation_online:
                fragment = CommonOnlineFragment.getInstance();
                break;
            case R.id.navigation_video:
                fragment = VideoFragment.getInstance();
                break;
            case R.id.navigation_artists:
                fragment = ArtistsFragment.getInstance();
                break;
            case R.id.navigation_profile:
                fragment = ProfileFragment.getInstance();
                break;
            // Also covers navigation_news and any unknown id.
            default:
                fragment = NewsFragment.getInstance();
                break;
        }
        // commit() runs later on the main thread, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public TabLayout getTabLayout() {
        return tabLayout;
    }
}
