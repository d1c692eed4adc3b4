package com.zenrera.evropa.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the news carousel. The looping lives in its adapter (a LoopingPagerAdapter such as
 * CarouselPageAdapter, which repeats its real pages many times over); the owner starts it in the
 * middle of that range so the user can swipe both ways.
 */
public class InfiniteViewPager extends ViewPager {

    public InfiniteViewPager(Context context) {
        super(context);
    }

    /**
     * This is the constructor layout inflation uses. Paging behaviour is that of a plain
     * ViewPager.
     */
    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
