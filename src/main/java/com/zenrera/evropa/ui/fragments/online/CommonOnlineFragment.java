/*
 * Hosts a two-tab pager with the live page and the schedule page, and keeps the scrolling title
 * text set to the current program's name. While started, it listens on the default EventBus and
 * calls Tasks.getCurrentProgram once at once and then every 15 seconds. ProgramItem events,
 * delivered on the main thread, update the stored title. The selected tab index and the last title
 * are shared by the page listener and the event handler. The screen is kept on only while the
 * first tab is selected.
 */
package com.zenrera.evropa.ui.fragments.online;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.entity.database.ProgramItem;
import com.zenrera.evropa.network.Tasks;
import com.zenrera.evropa.ui.adapters.TabFragmentPageAdapter;
import com.zenrera.evropa.ui.fragments.BaseViewPagerFragment;
import com.zenrera.evropa.utils.UiUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommonOnlineFragment extends BaseViewPagerFragment {

    /**
     * Index of the selected tab, where 0 is the live page. It outlives onStop, so initViewPager
     * reopens the same tab after a restart.
     */
    private int currentPagePosition;
    /**
     * Stays empty until the first ProgramItem event, so the title starts out blank.
     */
    private String currentProgramName = "";

    public static CommonOnlineFragment getInstance() {
        return new CommonOnlineFragment();
    }

    private Disposable timerDisposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager opens on tab 0, so keeping the screen on matches the first page.
        UiUtils.addKeepScreenOnToActivity(getActivity(), true);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Refresh the current program every 15 seconds
        timerDisposable = Observable.interval(15L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .subscribe(aLong -> Tasks.getCurrentProgram(), Throwable::printStackTrace);
        // Fetches at once so the title does not wait for the first 15-second tick.
        Tasks.getCurrentProgram();
        initViewPager();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Stops the polling started in onStart; without it, each restart would add another running
        // timer.
        timerDisposable.dispose();
    }

    private void initViewPager() {
        setAutoScrollingText(currentProgramName);
        titles = new ArrayList<>();
        fragments = new ArrayList<>();

        titles.add(getString(R.string.online));
        fragments.add(new OnlineFragment());

        titles.add(getString(R.string.program));
        fragments.add(new ProgramFragment());

        pageAdapter = new TabFragmentPageAdapter(getChildFragmentManager(), titles, fragments);
        viewPager.setAdapter(pageAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // A limit of 2 keeps both child pages alive when switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(currentPagePosition);
        getTablayout().setVisibility(View.VISIBLE);
        getTablayout().setupWithViewPager(viewPager);
    }

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPagePosition = position;
            // Only tab 0 keeps the screen on; selecting tab 1 passes false.
            UiUtils.addKeepScreenOnToActivity(getActivity(), currentPagePosition == 0);
            setAutoScrollingText(currentProgramName);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Swiping between pages is allowed only in portrait.
        viewPager.setPagingEnabled(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT);
        super.onConfigurationChanged(newConfig);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCurrentProgramEvent(ProgramItem currentProgram) {
        currentProgramName = currentProgram.getTitle();
        // On other tabs the name is only stored; onPageSelected shows it at the next tab change.
        if (currentPagePosition == 0) setAutoScrollingText(currentProgramName);
    }
}
