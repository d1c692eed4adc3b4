// Stand-in for a forked ViewPagerIndicator's CircleInfinitePageIndicator (com.viewpagerindicator),
// as MainFragment and PhotoGalleryActivity call it: a CirclePageIndicator for a looping pager, with
// one dot per real page; the listener maps the pager's positions to real pages.
package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class CircleInfinitePageIndicator extends CirclePageIndicator {

    /** Tells the real pages behind a looping pager's positions. */
    public interface CircleInfinitePageIndicatorListener {
        int getRealCountItems();

        int getFakeCountItems();

        int getRealCurrentItem(int fakeCurrentItem);
    }

    private CircleInfinitePageIndicatorListener mInfiniteListener;

    public CircleInfinitePageIndicator(Context context) {
        super(context);
    }

    public CircleInfinitePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInfiniteListener(CircleInfinitePageIndicatorListener listener) {
        mInfiniteListener = listener;
        requestLayout();
        invalidate();
    }

    /** The listener is asked only once the pager has an adapter with pages. */
    private boolean canAsk() {
        return mInfiniteListener != null && super.getPageCount() > 0;
    }

    @Override
    protected int getPageCount() {
        return canAsk() ? mInfiniteListener.getRealCountItems() : super.getPageCount();
    }

    @Override
    protected int toPage(int position) {
        return canAsk() ? mInfiniteListener.getRealCurrentItem(position) : position;
    }
}
