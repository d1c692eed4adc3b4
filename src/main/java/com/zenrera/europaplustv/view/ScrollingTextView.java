package com.zenrera.europaplustv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * One-line ticker: once launched, text wider than the view rests at its start for the scrolling
 * delay, scrolls at the set speed (pixels per second) until its end shows, rests there for the
 * delay and starts over. Text that fits stays still.
 */
public class ScrollingTextView extends TextView {

    private Scroller mScroller;
    private float mSpeed = 20.0f;
    private int mScrollingDelay = 0;
    private boolean mAtEnd = false;

    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            int visibleWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int distance = (int) getPaint().measureText(getText().toString()) - visibleWidth;
            if (mAtEnd || visibleWidth <= 0 || distance <= 0) {
                // back to the start (or not laid out yet, or nothing to scroll): wait and look again
                mScroller.abortAnimation();
                scrollTo(0, 0);
                mAtEnd = false;
                postDelayed(this, mScrollingDelay);
            } else {
                int duration = (int) (distance * 1000 / mSpeed);
                mScroller.startScroll(0, 0, distance, 0, duration);
                invalidate();
                mAtEnd = true;
                postDelayed(this, duration + mScrollingDelay);
            }
        }
    };

    public ScrollingTextView(Context context) {
        super(context);
        init(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setSingleLine();
        setEllipsize(null);
        mScroller = new Scroller(context, new LinearInterpolator());
        setScroller(mScroller);
    }

    public void setSpeed(float pixelsPerSecond) {
        mSpeed = pixelsPerSecond;
    }

    public void setScrollingDelay(int delayMillis) {
        mScrollingDelay = delayMillis;
    }

    /** Starts (over) from the text's start, first resting for the delay. */
    public void launchScrolling() {
        stopScrolling();
        postDelayed(mScrollStep, mScrollingDelay);
    }

    public void stopScrolling() {
        removeCallbacks(mScrollStep);
        mScroller.abortAnimation();
        scrollTo(0, 0);
        mAtEnd = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mScrollStep);
        super.onDetachedFromWindow();
    }
}
