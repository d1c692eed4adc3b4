// Stand-in for the ViewPagerIndicator library's CirclePageIndicator (com.viewpagerindicator), as
// TutorialActivity calls it (with the fork's setCurrentPageRadius): a row of dots, one per page of
// a ViewPager, the current page's dot in the fill colour and its own radius; it follows the
// pager's page changes and passes them on to the listener set with setOnPageChangeListener.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Taps and drags on the dots do nothing here; in the library they move the pager a page.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private float mCurrentPageRadius;
    private boolean mSnap;
    private boolean mCentered = true;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        // Indicator attributes in the layout are ignored here; the library reads radius, colours,
        // snap and centring from them.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = mCurrentPageRadius = 3 * density;
        mPagePaint.setStyle(Paint.Style.FILL);
        mPagePaint.setColor(0x80ffffff);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(0xffffffff);
        mStrokePaint.setColor(0xffffffff);
    }

    /** Colour of the other pages' dots. */
    public void setPageColor(int color) {
        mPagePaint.setColor(color);
        invalidate();
    }

    /** Colour of the current page's dot and of the rings around the other dots. */
    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        // This also recolours the ring; in the library, setStrokeColor sets the ring colour
        // separately.
        mStrokePaint.setColor(color);
        invalidate();
    }

    /** Width of the ring around the other pages' dots; 0 draws none. */
    public void setStrokeWidth(float width) {
        mStrokePaint.setStrokeWidth(width);
        requestLayout();
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        requestLayout();
        invalidate();
    }

    public void setCurrentPageRadius(float radius) {
        mCurrentPageRadius = radius;
        requestLayout();
        invalidate();
    }

    /** true: the current dot jumps when a page is selected; false: it slides along with the pager. */
    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    /** true: the dots are centred; false: they start at the left padding. */
    public void setCentered(boolean centered) {
        mCentered = centered;
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        // A pager without an adapter is accepted here; the library throws IllegalStateException.
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = toPage(mViewPager.getCurrentItem());
        mPageOffset = 0f;
        requestLayout();
        invalidate();
    }

    /** The listener that gets the pager's page changes through this indicator. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /** Number of dots. */
    protected int getPageCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    /** The dot of a pager position. */
    protected int toPage(int position) {
        return position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!mSnap) {
            mCurrentPage = toPage(position);
            mPageOffset = positionOffset;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mSnap) {
            mCurrentPage = toPage(position);
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private float maxRadius() {
        return Math.max(mRadius, mCurrentPageRadius) + mStrokePaint.getStrokeWidth() / 2;
    }

    /** Distance between two dots' centres. */
    private float spacing() {
        return 2 * maxRadius() + mRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + (count == 0 ? 0 : (count - 1) * spacing() + 2 * maxRadius()));
        int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * maxRadius());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float rowWidth = (count - 1) * spacing() + 2 * maxRadius();
        float left = getPaddingLeft();
        if (mCentered) {
            left += (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        }
        float cx0 = left + maxRadius();
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = cx0 + i * spacing();
            canvas.drawCircle(cx, cy, mRadius, mPagePaint);
            if (mStrokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(cx, cy, mRadius, mStrokePaint);
            }
        }
        // the last page's dot does not slide on: the page after it (if any) wraps to the first
        float page = mCurrentPage + (mCurrentPage >= count - 1 ? 0f : mPageOffset);
        canvas.drawCircle(cx0 + page * spacing(), cy, mCurrentPageRadius, mFillPaint);
    }
}
