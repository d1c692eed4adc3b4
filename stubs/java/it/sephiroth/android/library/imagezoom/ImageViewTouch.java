// Stand-in for the ImageViewTouch library's ImageViewTouch (it.sephiroth.android.library.imagezoom),
// with the members PhotoGalleryActivity calls (setFitToScreen, canScrollPager): an ImageView that
// fits its image into its bounds, zooms by pinch or double tap and pans a zoomed image; a pager
// around it may turn the page only while the image is not zoomed.
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private boolean mFitToScreen;
    private final Matrix mBase = new Matrix();      // image fitted into the view
    private final Matrix mSupp = new Matrix();      // the user's zoom and pan on top of it
    private final Matrix mDisplay = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        // There is no onFling, so a zoomed image stops where the finger lifts. The library keeps
        // the image moving after a fling.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The zoom jumps at once here; the library animates its double-tap zoom.
                if (getScale() > 1f) {
                    mSupp.reset();
                    update();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getScale() > 1f) {
                    mSupp.postTranslate(-distanceX, -distanceY);
                    update();
                }
                return true;
            }
        });
    }

    /** true: a smaller image is scaled up to fill the view too; false: only a larger one is scaled down. */
    public void setFitToScreen(boolean value) {
        if (mFitToScreen != value) {
            mFitToScreen = value;
            fit();
        }
    }

    /** Whether a pager may take a swipe: only while the image is shown unzoomed. */
    public boolean canScrollPager() {
        return getScale() <= 1f;
    }

    /** The user's zoom (1 = fitted). */
    private float getScale() {
        float[] v = new float[9];
        mSupp.getValues(v);
        return v[Matrix.MSCALE_X];
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (mSupp != null) {        // null while ImageView's constructor sets an XML src
            mSupp.reset();
            fit();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            fit();
        }
    }

    private void fit() {
        Drawable d = getDrawable();
        mBase.reset();
        int w = getWidth(), h = getHeight();
        if (d != null && w > 0 && h > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            float scale = Math.min(w / dw, h / dh);
            if (!mFitToScreen) {
                scale = Math.min(scale, 1f);
            }
            mBase.postScale(scale, scale);
            mBase.postTranslate((w - dw * scale) / 2, (h - dh * scale) / 2);
        }
        update();
    }

    private void zoomBy(float factor, float x, float y) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        mSupp.postScale(target / scale, target / scale, x, y);
        update();
    }

    /** Shows base + user matrix, keeping a zoomed image over the view (no empty edge where it is larger). */
    private void update() {
        Drawable d = getDrawable();
        if (d != null && getWidth() > 0 && getHeight() > 0) {
            mDisplay.set(mBase);
            mDisplay.postConcat(mSupp);
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mDisplay.mapRect(r);
            mSupp.postTranslate(correction(r.left, r.right, getWidth()), correction(r.top, r.bottom, getHeight()));
        }
        mDisplay.set(mBase);
        mDisplay.postConcat(mSupp);
        setImageMatrix(mDisplay);
    }

    private static float correction(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;     // smaller than the view: centred
        }
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }
}
