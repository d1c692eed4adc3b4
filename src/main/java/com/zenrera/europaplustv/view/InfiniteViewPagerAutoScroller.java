/*
 * Autoscroller that always wraps back to the first page and, on an InfiniteViewPager, moves with a
 * slower scroll duration factor.
 */
package com.zenrera.europaplustv.view;

import android.support.v4.view.ViewPager;

import com.zenrera.europaplustv.view.InfiniteViewPager.InfiniteViewPager;

public class InfiniteViewPagerAutoScroller extends ViewPagerAutoScroller {

    public InfiniteViewPagerAutoScroller(ViewPager pager) {
        super(pager);
    }

    @Override
    protected boolean canRestartPagerIfEnded() {
        return true;
    }

    @Override
    protected void setPagerCurrentItem(int newItem) {
        // The factor is set back to 1 right after the move, so only this autoscroll step uses the
        // longer duration and user swipes keep the normal one.
        if (mViewPager instanceof InfiniteViewPager) {
            // custom scroll duration for autoscroll on InfiniteViewPager
            ((InfiniteViewPager) mViewPager).setScrollDurationFactor(3);
            ((InfiniteViewPager) mViewPager).autoscrollSetCurrentItem(newItem);
            ((InfiniteViewPager) mViewPager).setScrollDurationFactor(1);
        }
        else {
            mViewPager.setCurrentItem(newItem, true);
        }
    }
}
