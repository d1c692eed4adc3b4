package com.zenrera.europaplustv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that, when told to, keeps its parents from taking its touches, so a list nested in a
 * scrolling parent scrolls itself.
 */
public class CustomListView extends ListView {

    private boolean mShouldPreventParentTouches = false;

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShouldPreventParentTouches(boolean shouldPrevent) {
        mShouldPreventParentTouches = shouldPrevent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Asked again on every event, because the parent's flag is reset when a gesture ends.
        if (mShouldPreventParentTouches && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
