// Stand-in for the SlidingLayer library's SlidingLayer (com.slidinglayer), the base of the app's
// CustomSlidingLayer (MainActivity's bottom online layer): a layer stuck to the bottom of its
// parent that, closed, leaves only its top strip of the offset width visible and, opened, covers
// its full height; it opens/closes from code, by dragging it up or down, or by a tap when enabled.
package com.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {

    /** Told when the layer starts to open (onOpen), is open (onOpened), and the same for closing. */
    public interface OnInteractListener {
        void onOpen();
        void onClose();
        void onOpened();
        void onClosed();
    }

    private static final long DURATION = 250;

    private boolean mOpened;
    private boolean mSlidingEnabled = true;
    private boolean mCloseOnTapEnabled = true;
    private boolean mOpenOnTapEnabled = true;
    private int mStickTo;
    private int mOffsetWidth;
    private OnInteractListener mListener;
    private float mDownRawY;
    private float mDownTranslation;
    private boolean mDragging;
    private boolean mAnimating;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The edge the layer sticks to. Only the bottom edge (the app's -5) is laid out here. */
    public void setStickTo(int stickTo) {
        mStickTo = stickTo;
    }

    /** Height of the strip that stays visible while the layer is closed. */
    public void setOffsetWidth(int offsetWidth) {
        mOffsetWidth = offsetWidth;
        if (!mOpened) {
            setTranslationY(closedTranslation());
        }
    }

    public int getOffsetWidth() {
        return mOffsetWidth;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setCloseOnTapEnabled(boolean enabled) {
        mCloseOnTapEnabled = enabled;
    }

    public void setOpenOnTapEnabled(boolean enabled) {
        mOpenOnTapEnabled = enabled;
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mListener = listener;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void openLayer(boolean smoothAnim) {
        mOpened = true;
        if (mListener != null) {
            mListener.onOpen();
        }
        moveTo(0f, smoothAnim);
    }

    public void closeLayer(boolean smoothAnim) {
        mOpened = false;
        if (mListener != null) {
            mListener.onClose();
        }
        moveTo(closedTranslation(), smoothAnim);
    }

    private float closedTranslation() {
        return Math.max(0, getHeight() - mOffsetWidth);
    }

    private void moveTo(float translation, boolean animate) {
        animate().cancel();
        final boolean opened = mOpened;
        Runnable done = new Runnable() {
            @Override
            public void run() {
                mAnimating = false;
                if (mListener != null) {
                    if (opened) {
                        mListener.onOpened();
                    } else {
                        mListener.onClosed();
                    }
                }
            }
        };
        if (animate) {
            mAnimating = true;
            animate().translationY(translation).setDuration(DURATION).withEndAction(done);
        } else {
            setTranslationY(translation);
            done.run();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mAnimating) {
            setTranslationY(mOpened ? 0f : closedTranslation());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                return isVerticalDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isVerticalDrag(ev)) {
                    float t = mDownTranslation + ev.getRawY() - mDownRawY;
                    setTranslationY(Math.max(0f, Math.min(closedTranslation(), t)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // settles on the side the layer was dragged towards
                    if (ev.getRawY() < mDownRawY) {
                        openLayer(true);
                    } else {
                        closeLayer(true);
                    }
                } else if (mOpened ? mCloseOnTapEnabled : mOpenOnTapEnabled) {
                    if (mOpened) {
                        closeLayer(true);
                    } else {
                        openLayer(true);
                    }
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    moveTo(mOpened ? 0f : closedTranslation(), true);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownRawY = ev.getRawY();
        mDragging = false;
    }

    /** True once the finger moved vertically past the touch slop; the drag then starts there. */
    private boolean isVerticalDrag(MotionEvent ev) {
        if (!mDragging && Math.abs(ev.getRawY() - mDownRawY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
            mDragging = true;
            animate().cancel();
            mAnimating = false;
            mDownRawY = ev.getRawY();
            mDownTranslation = getTranslationY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return mDragging;
    }
}
