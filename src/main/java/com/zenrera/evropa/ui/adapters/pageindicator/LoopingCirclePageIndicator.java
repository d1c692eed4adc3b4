package com.zenrera.evropa.ui.adapters.pageindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.zenrera.evropa.listener.LoopingPagerAdapter;
import com.viewpagerindicator.CircleInfinitePageIndicator;

/**
 * Dots under a pager whose adapter is a LoopingPagerAdapter: one dot per real page, and pager
 * position p lights dot p % getRealCount(); e.g. with 4 banners position 2001 lights dot 1.
 */
public class LoopingCirclePageIndicator extends CircleInfinitePageIndicator {

    public LoopingCirclePageIndicator(Context context) {
        super(context);
    }

    public LoopingCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // The adapter is read on every call, so the dots follow its current banner count.
        setInfiniteListener(new CircleInfinitePageIndicatorListener() {
            @Override
            public int getRealCountItems() {
                // The adapter must implement LoopingPagerAdapter; any other adapter throws
                // ClassCastException here.
                return ((LoopingPagerAdapter) viewPager.getAdapter()).getRealCount();
            }

            @Override
            public int getFakeCountItems() {
                // This is the pager's full looping length, e.g. 4000 for 4 banners.
                return viewPager.getAdapter().getCount();
            }

            @Override
            public int getRealCurrentItem(int fakeCurrentItem) {
                return fakeCurrentItem % getRealCountItems();
            }
        });
        // The listener is set first so it is in place when the base class attaches to the pager.
        super.setViewPager(viewPager);
    }
}
