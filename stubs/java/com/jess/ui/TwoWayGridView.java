// Stand-in for the TwoWayGridView library's TwoWayGridView (com.jess.ui), as AdditionalBannersView
// and LetterFilter use it: a grid that lays its adapter's views out in rows and columns (as many
// rows as cells fit in its height, columns filled top to bottom) and scrolls the columns sideways.
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Columns are always filled top to bottom and scroll sideways, and the row count comes only from
 * the first cell's height. The library's grid also scrolls vertically and takes row and column
 * counts and spacing from its settings, none of which this stub reads.
 */
public class TwoWayGridView extends TwoWayAbsListView {

    private int mRows = 1;
    private int mCellWidth;
    private int mCellHeight;

    public TwoWayGridView(Context context) {
        super(context);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void layoutChildren() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int availWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < count; i++) {
            measureCell(getChildAt(i), availWidth, availHeight);
        }
        // every cell takes the size of the first one
        mCellWidth = Math.max(1, getChildAt(0).getMeasuredWidth());
        mCellHeight = Math.max(1, getChildAt(0).getMeasuredHeight());
        mRows = Math.max(1, availHeight / mCellHeight);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i / mRows) * mCellWidth;
            int top = getPaddingTop() + (i % mRows) * mCellHeight;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private static void measureCell(View child, int availWidth, int availHeight) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        child.measure(spec(lp.width, availWidth), spec(lp.height, availHeight));
    }

    private static int spec(int size, int avail) {
        if (size >= 0) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(Math.max(0, avail),
                size == ViewGroup.LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    private int columns() {
        return (getChildCount() + mRows - 1) / mRows;
    }

    @Override
    protected int getMaxScroll() {
        int content = getPaddingLeft() + columns() * mCellWidth + getPaddingRight();
        return Math.max(0, content - getWidth());
    }

    @Override
    protected int getScrollOffsetOf(int position) {
        return (position / mRows) * mCellWidth;
    }

    @Override
    public int getFirstVisiblePosition() {
        if (getChildCount() == 0 || mCellWidth == 0) {
            return 0;
        }
        int column = Math.max(0, (getScrollX() - getPaddingLeft()) / mCellWidth);
        return Math.min(getChildCount() - 1, column * mRows);
    }

    @Override
    public int getLastVisiblePosition() {
        if (getChildCount() == 0 || mCellWidth == 0) {
            return INVALID_POSITION;
        }
        int column = Math.max(0, (getScrollX() + getWidth() - 1 - getPaddingLeft()) / mCellWidth);
        return Math.min(getChildCount() - 1, column * mRows + mRows - 1);
    }
}
