/*
 * Advances a ViewPager one page after each delay by reposting a Runnable on a Handler, wrapping to
 * the first page at the end when the subclass hook allows it. As the pager's page change listener,
 * it pauses the timer while the user drags and restarts it when scrolling settles. Subclasses can
 * override how the page count, the current page and the move itself are obtained.
 */
package com.zenrera.europaplustv.view;

import android.os.Handler;
import android.support.v4.view.ViewPager;

public class ViewPagerAutoScroller implements ViewPager.OnPageChangeListener {

    protected ViewPager mViewPager;
    private boolean mAutoscrollModeEnabled = false;
    private long mDelayTime = 4000;
    /**
     * Created with the constructing thread's Looper, so the scroller must be built on a thread
     * that has one, such as the main thread.
     */
    private Handler m_autoScrollHandler = new Handler();
    private Runnable m_autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            autoscrollAction();
        }
    };

    public ViewPagerAutoScroller(ViewPager pager) {
        mViewPager = pager;
    }

    public void setAutoscrollMode(boolean enabled) {
        mAutoscrollModeEnabled = enabled;
        // Removing pending runs first keeps repeated calls from stacking several timers.
        m_autoScrollHandler.removeCallbacks(m_autoScrollRunnable);
        if (enabled) {
            launchAutoscrollMode(true);
        }
    }

    public void launchAutoscrollMode(boolean enabled) {
        // Passing false only cancels the pending step and leaves the autoscroll mode flag
        // unchanged.
        m_autoScrollHandler.removeCallbacks(m_autoScrollRunnable);
        if (enabled) {
            m_autoScrollHandler.postDelayed(m_autoScrollRunnable, mDelayTime);
        }
    }

    public void setDelayTime(long delayTime) {
        mDelayTime = delayTime;
    }

    private void autoscrollAction() {
        int position = getCurrentItem();
        int total = getCountItems();
        if (total == 0) {
            launchAutoscrollMode(true);
        }
        else {
            position ++;
            // With 5 pages, page 4 becomes 5 and wraps to 0.
            if (position >= total) {
                if (canRestartPagerIfEnded()) {
                    position = 0;
                }
            }
            setPagerCurrentItem(position);
            launchAutoscrollMode(true);
        }
    }

    protected int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    protected int getCountItems() {
        return (mViewPager != null) && (mViewPager.getAdapter() != null) ? mViewPager.getAdapter().getCount() : 0;
    }

    protected boolean canRestartPagerIfEnded() { return true;}

    protected void setPagerCurrentItem(int newItem) {
        mViewPager.setCurrentItem(newItem, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mAutoscrollModeEnabled) {
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                launchAutoscrollMode(false);
            }
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                launchAutoscrollMode(true);
            }
        }
    }

}
