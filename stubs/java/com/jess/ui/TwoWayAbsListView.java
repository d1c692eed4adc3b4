// Stand-in for the TwoWayGridView library's TwoWayAbsListView (com.jess.ui), the base of
// TwoWayGridView as AdditionalBannersView uses it (OnScrollListener, LayoutParams): an adapter
// view that takes one child view per adapter position and scrolls them sideways by touch and
// fling, telling its scroll listener what is visible.
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * Keeps one child view for every adapter position, rebinding all of them from the adapter whenever
 * its data changes, and scrolls them only sideways. The library's list, like the platform
 * AbsListView it follows, keeps only the visible children, recycles the rest and can also scroll
 * vertically.
 */
public abstract class TwoWayAbsListView extends AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(TwoWayAbsListView view, int scrollState);

        void onScroll(TwoWayAbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    private ListAdapter mAdapter;
    private boolean mDataChanged;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            invalidateViews();
        }

        @Override
        public void onInvalidated() {
            invalidateViews();
        }
    };
    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mDownX, mDownY, mLastX;
    private boolean mDragging;
    private Drawable mSelector;
    private int mSelectedPosition = INVALID_POSITION;
    private int mPendingSelection = INVALID_POSITION;

    public TwoWayAbsListView(Context context) {
        this(context, null);
    }

    public TwoWayAbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        setWillNotDraw(false);
    }

    /** Places the bound children (child i shows adapter position i). */
    protected abstract void layoutChildren();

    /** The largest horizontal scroll offset. */
    protected abstract int getMaxScroll();

    /** The scroll offset that brings position to the start. */
    protected abstract int getScrollOffsetOf(int position);

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        removeAllViewsInLayout();
        mScroller.forceFinished(true);
        scrollTo(0, 0);
        invalidateViews();
    }

    /** Binds every child again from the adapter on the next layout. */
    public void invalidateViews() {
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
        reportScroll();
    }

    /** The drawable drawn behind the selected item. */
    public void setSelector(int resID) {
        mSelector = getContext().getDrawable(resID);
        invalidate();
    }

    @Override
    public void setSelection(int position) {
        mSelectedPosition = position;
        mPendingSelection = position;
        requestLayout();
        invalidate();
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public View getSelectedView() {
        return mSelectedPosition >= 0 && mSelectedPosition < getChildCount() ? getChildAt(mSelectedPosition) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        if (mDataChanged || getChildCount() != count) {
            bindViews(count);
            mDataChanged = false;
        }
        layoutChildren();
        int x = getScrollX();
        if (mPendingSelection != INVALID_POSITION && mPendingSelection < count) {
            x = getScrollOffsetOf(mPendingSelection);
            mPendingSelection = INVALID_POSITION;
        }
        scrollTo(Math.max(0, Math.min(getMaxScroll(), x)), 0);
        reportScroll();
    }

    private void bindViews(int count) {
        boolean reuse = mAdapter != null && mAdapter.getViewTypeCount() == 1;
        for (int p = 0; p < count; p++) {
            View old = p < getChildCount() ? getChildAt(p) : null;
            View v = mAdapter.getView(p, reuse ? old : null, this);
            if (v != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                ViewGroup.LayoutParams lp = v.getLayoutParams();
                if (!(lp instanceof LayoutParams)) {
                    lp = lp == null ? generateDefaultLayoutParams() : new LayoutParams(lp);
                }
                addViewInLayout(v, p, lp, true);
            }
        }
        if (getChildCount() > count) {
            removeViewsInLayout(count, getChildCount() - count);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        View selected = getSelectedView();
        if (mSelector != null && selected != null) {
            mSelector.setBounds(selected.getLeft(), selected.getTop(), selected.getRight(), selected.getBottom());
            mSelector.draw(canvas);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportScroll();
    }

    private void reportScroll() {
        if (mOnScrollListener != null) {
            int first = getFirstVisiblePosition();
            int visible = getChildCount() == 0 ? 0 : getLastVisiblePosition() - first + 1;
            mOnScrollListener.onScroll(this, first, visible, mAdapter == null ? 0 : mAdapter.getCount());
        }
    }

    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = !mScroller.isFinished();     // a touch stops a fling and takes over
                mScroller.forceFinished(true);
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return false;
        }
    }

    private boolean startDrag(MotionEvent ev) {
        if (!mDragging && getMaxScroll() > 0) {
            float dx = ev.getX() - mDownX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                mDragging = true;
                mLastX = ev.getX();
                getParent().requestDisallowInterceptTouchEvent(true);
                setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }
        }
        return mDragging;
    }

    /**
     * A tap only calls performItemClick when the finger is lifted. No pressed state or long press
     * is handled here, unlike the library's list.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mScroller.forceFinished(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(getMaxScroll(), x)), 0);
                    mLastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    int vx = (int) mVelocityTracker.getXVelocity();
                    if (Math.abs(vx) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                        mScroller.fling(getScrollX(), 0, -vx, 0, 0, getMaxScroll(), 0, 0);
                        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
                        postInvalidateOnAnimation();
                    } else {
                        setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                    }
                } else {
                    performClickAt(ev.getX() + getScrollX(), ev.getY() + getScrollY());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
                }
                endTouch();
                return true;
            default:
                return true;
        }
    }

    private void endTouch() {
        mDragging = false;
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private void performClickAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                performItemClick(child, i, mAdapter.getItemId(i));
                return;
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        } else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }
}
