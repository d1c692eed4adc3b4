package com.zenrera.evropa.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping between pages can be turned off; pages can still be changed from code
 * with setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    /**
     * Paging starts enabled, so a pager inflated from a layout swipes like a plain ViewPager until
     * setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled the pager never takes a drag from its pages, so they keep every touch.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled, super is never called and false is returned, so the pager consumes no
        // touch and never starts a drag.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
