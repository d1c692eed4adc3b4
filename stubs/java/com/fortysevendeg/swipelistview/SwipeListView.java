// Stand-in for the SwipeListView library's SwipeListView (com.fortysevendeg.swipelistview), as
// FavoritesFragment uses it: a ListView whose rows can be swiped left to reveal a back view; it
// reports opens, closes, moves and clicks on the front or back view to its listener.
// A row is a ViewGroup whose first child is the back view and last child the front view (drawn
// on top); an open row's front view is moved left by the offset set with setOffsetLeft.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

    private static final long DURATION = 200;

    private float mOffsetLeft;
    private BaseSwipeListViewListener mListener = new BaseSwipeListViewListener();
    private final Set<Integer> mOpened = new HashSet<Integer>();
    private ListAdapter mObservedAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mOpened.clear();
            mListener.onListChanged();
        }
    };
    private int mSwipePosition = INVALID_POSITION;
    private View mSwipeFront;
    private float mDownX, mDownY, mStartTranslation;
    private boolean mSwiping;

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** How far an open row's front view is moved left. */
    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        mListener = listener != null ? listener : new BaseSwipeListViewListener();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mObserver);
        }
        super.setAdapter(adapter);
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mOpened.clear();
        mListener.onListChanged();
    }

    /** Slides every open row closed. */
    public void closeOpenedItems() {
        for (int position : new ArrayList<Integer>(mOpened)) {
            closeAnimate(position);
        }
    }

    /** Slides the row at position closed and tells the listener when it is. */
    public void closeAnimate(final int position) {
        mOpened.remove(position);
        mListener.onStartClose(position, false);
        slide(frontView(position), 0f, new Runnable() {
            @Override
            public void run() {
                mListener.onClosed(position, false);
            }
        });
    }

    /**
     * Private here, so a row opens only when swiped; the library's SwipeListView offers
     * openAnimate publicly.
     */
    private void openAnimate(final int position) {
        mOpened.add(position);
        mListener.onStartOpen(position, 0, false);
        slide(frontView(position), -mOffsetLeft, new Runnable() {
            @Override
            public void run() {
                mListener.onOpened(position, false);
            }
        });
    }

    private void slide(View front, float translation, Runnable done) {
        if (front == null) {
            if (done != null) {
                done.run();
            }
            return;
        }
        front.animate().cancel();
        front.animate().translationX(translation).setDuration(DURATION);
        if (done != null) {
            front.animate().withEndAction(done);
        }
    }

    private View frontView(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
            return ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        }
        return null;
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // recycled rows take the open/closed place of the position they show now
        for (int i = 0; i < getChildCount(); i++) {
            int position = getFirstVisiblePosition() + i;
            View front = frontView(position);
            if (front != null && (!mSwiping || front != mSwipeFront)) {
                front.setTranslationX(mOpened.contains(position) ? -mOffsetLeft : 0f);
            }
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        if (mOpened.contains(position)) {
            mListener.onClickBackView(position);
        } else {
            mListener.onClickFrontView(position);
        }
        return super.performItemClick(view, position, id);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isEnabled()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
                mDownY = ev.getY();
                mSwiping = false;
                mSwipePosition = pointToPosition((int) mDownX, (int) mDownY);
                // as in the library, the touched row's front view reports its taps (a row holding a
                // button gets no list item click)
                final int position = mSwipePosition;
                View front = frontView(position);
                if (front != null) {
                    front.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onClickFrontView(position);
                        }
                    });
                }
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean startSwipe(MotionEvent ev) {
        if (!mSwiping && mSwipePosition != INVALID_POSITION) {
            float dx = ev.getX() - mDownX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mSwipeFront = frontView(mSwipePosition);
                if (mSwipeFront != null) {
                    mSwiping = true;
                    mSwipeFront.animate().cancel();
                    mStartTranslation = mSwipeFront.getTranslationX();
                    mDownX = ev.getX();
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (!mSwiping && action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
            // the list's own press and scroll handling stops here
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!mSwiping) {
            return super.onTouchEvent(ev);
        }
        float dx = ev.getX() - mDownX;
        if (action == MotionEvent.ACTION_MOVE) {
            float x = Math.max(-mOffsetLeft, Math.min(0f, mStartTranslation + dx));
            mSwipeFront.setTranslationX(x);
            mListener.onMove(mSwipePosition, x);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Only a left swipe past the threshold opens a row, and fling speed is ignored; the
            // library can also open to the right and on a fling, depending on its swipe mode.
            boolean wasOpen = mOpened.contains(mSwipePosition);
            // a quarter of the offset is enough to change the row's state
            if (!wasOpen && action == MotionEvent.ACTION_UP && -dx > mOffsetLeft / 4) {
                openAnimate(mSwipePosition);
            } else if (wasOpen && action == MotionEvent.ACTION_UP && dx > mOffsetLeft / 4) {
                closeAnimate(mSwipePosition);
            } else {
                slide(mSwipeFront, wasOpen ? -mOffsetLeft : 0f, null);
            }
            mSwiping = false;
            mSwipeFront = null;
        }
        return true;
    }
}
