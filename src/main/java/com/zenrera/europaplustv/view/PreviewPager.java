/*
 * Pager that turns short taps into item clicks and decides, for each gesture, whether its parent
 * may intercept touches. onTouchEvent lets the pager scroll, feeds each event to a gesture
 * detector whose YScrollDetector classifies the scroll as vertical or horizontal, and tracks the
 * down point to tell a tap from a drag. updateScrollMode turns that classification into
 * requestDisallowInterceptTouchEvent calls on the parent, and first mode makes the pager intercept
 * and keep the parent out entirely. A listener decides whether the pager may take over touches in
 * first mode and also receives the clicks.
 */
package com.zenrera.europaplustv.view;

import android.content.Context;
import android.support.v4.view.EPViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class PreviewPager extends EPViewPager {

    //
    // Callback to listen events from PreviewPager
    //
    public interface PreviewPagerListener {
        /**
         * Consulted on every intercept check in first mode; true makes the pager take the whole
         * gesture away from its children.
         */
        boolean canScrollPage();
        void onViewItemClick(int pos);
    }

    public static final class PagerScrollMode {
        public static final int PAGER_SCROLL_MODE_UNDEFINED = 1;
        public static final int PAGER_SCROLL_MODE_HORIZONTAL = 2;
        public static final int PAGER_SCROLL_MODE_VERTICAL = 3;
    }

    /**
     * Compared with the squared distance in pixels, so 30 allows about 5.5 px of movement; a move
     * event 4 by 4 px away gives 32 and rules out the click.
     */
    private final int ALLOW_CLICK_MAX_DISTANCE = 30;
    private PreviewPagerListener m_listener;
    private GestureDetector mGestureDetector;
    private boolean m_scrollActivated; // to define that scrolling is activated
    private boolean m_active;
    public boolean m_disallow = true;
    private boolean m_firstMode = false;
    /**
     * Reset to undefined at the end of each gesture, so the next direction change is applied.
     */
    private int mScrollMode = PagerScrollMode.PAGER_SCROLL_MODE_UNDEFINED;
    /**
     * -1 means no start point was recorded; the checks test for values above 0.
     */
    private float mFirstX = -1;
    private float mFirstY = -1;
    private boolean mShouldSkipClick = false;

    public boolean isActive() {
        return m_active;
    }

    public PreviewPager(Context context)
    {
        super(context);
        mGestureDetector = new GestureDetector(getContext(), new YScrollDetector());
    }

    public PreviewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mGestureDetector = new GestureDetector(getContext(), new YScrollDetector());
    }

    public void setListener(PreviewPagerListener listener) {
        m_listener = listener;
    }

    public void setFirstMode(boolean val)
    {
        m_firstMode = val;
    }

    // this class is to detect whether we scroll in the vertical way
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean result = false;
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                result = true;
                PreviewPager.this.updateScrollMode(PagerScrollMode.PAGER_SCROLL_MODE_VERTICAL);
            }
            else {
                PreviewPager.this.updateScrollMode(PagerScrollMode.PAGER_SCROLL_MODE_HORIZONTAL);
            }
            return result;
        }
    }


    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        // In first mode any request, even one that allows interception, ends with the parent told
        // not to intercept.
        if (m_firstMode)
        {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = false;
        if (isEnabled()) {
            try
            {
                // Outside first mode the pager never intercepts, so it only receives touches its
                // children leave unhandled; exceptions from the superclass are logged and count as
                // not intercepting.
                if (m_firstMode) {
                    if (m_listener != null && m_listener.canScrollPage()) {
                        result = true;
                    }
                    else {
                        result = super.onInterceptTouchEvent(ev);
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        return result;
    }



    // the main collision between views we have in the scrollviews, to fix this we will add separate measuring
    // if we scroll vertically or horizontally,in case we scroll vertically we turn off view scrolling to avoid collisions
    // in case we scroll horizontally vice versa
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;

        boolean enabled = isEnabled();
        try {
            if (enabled) {
                // The superclass runs first so paging works, and then the detector sees the same
                // event to classify its direction.
                result = super.onTouchEvent(ev);
                final int action = ev.getAction();
                mGestureDetector.onTouchEvent(ev);
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        m_active = true;
                        m_scrollActivated = false;
                        mShouldSkipClick = false;
                        // A tap is tracked only for a single pointer; with more pointers the start
                        // point is cleared and movement is not measured.
                        if (ev.getPointerCount() == 1) {
                            mFirstX = ev.getX();
                            mFirstY = ev.getY();
                        } else {
                            mFirstX = -1;
                            mFirstY = -1;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // skip the click if the finger moved too far from the down point
                        if (mFirstX > 0 && mFirstY > 0) {
                            float diffX = mFirstX - ev.getX();
                            float diffY = mFirstY - ev.getY();
                            float tap_distance = diffX * diffX + diffY * diffY;
                            if (tap_distance > ALLOW_CLICK_MAX_DISTANCE /*30*/) {
                                mShouldSkipClick = true;
                            }
                        }
                        m_active = true;
                        m_scrollActivated = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // Going back to undefined also asks the parent not to intercept, whenever
                        // a mode was set during the gesture.
                        updateScrollMode(PagerScrollMode.PAGER_SCROLL_MODE_UNDEFINED);
                        m_active = false;
                        // A scroll without a recorded start point can never count as a click.
                        if (m_scrollActivated && !(mFirstX > 0 && mFirstY > 0)) {
                            break;
                        }
                        boolean tapDetection = ! m_scrollActivated; // simple tap action
                        float diffX = mFirstX - ev.getX();
                        float diffY = mFirstY - ev.getY();
                        float tap_distance = diffX * diffX + diffY * diffY;
                        mFirstX = -1;
                        mFirstY = -1;
                        // A click needs either no move events at all or an end point within the
                        // threshold, and no earlier move that exceeded it; for example, a 3 by 3
                        // px drift gives 18 and still clicks.
                        if (tapDetection || tap_distance < ALLOW_CLICK_MAX_DISTANCE /*30*/) {
                            if (!mShouldSkipClick) {
                                if (m_listener != null) {
                                    m_listener.onViewItemClick(getCurrentItem());
                                }
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        // Cancel clears the flags but keeps the start point, which the next down
                        // event overwrites.
                        updateScrollMode(PagerScrollMode.PAGER_SCROLL_MODE_UNDEFINED);
                        m_active = false;
                        m_scrollActivated = false;
                        mShouldSkipClick = false;
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return result;
    }

    private void updateScrollMode(int value) {
        // Acts only when the mode changes. Undefined and horizontal keep the parent from
        // intercepting. Vertical lets the parent take the gesture unless the mode was horizontal
        // just before, so a horizontal drag that turns vertical stays with the pager.
        if (mScrollMode != value) {
            switch (value) {
                case PagerScrollMode.PAGER_SCROLL_MODE_UNDEFINED: {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                case PagerScrollMode.PAGER_SCROLL_MODE_HORIZONTAL: {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                }
                case PagerScrollMode.PAGER_SCROLL_MODE_VERTICAL: {
                    // if we was scrolling horizontally before - prevent events from scrolling at this moment
                    if (mScrollMode == PagerScrollMode.PAGER_SCROLL_MODE_HORIZONTAL) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    break;
                }
            }
            mScrollMode = value;
            if (value != PagerScrollMode.PAGER_SCROLL_MODE_UNDEFINED) {
                Log.d("2Pager", "Scroll mode= " + (mScrollMode == PagerScrollMode.PAGER_SCROLL_MODE_HORIZONTAL ? "horizontal" : "vertical"));
            }
        }
    }

}
