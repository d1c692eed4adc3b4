package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager whose smooth page moves can be slowed down: setScrollDurationFactor(3) makes them take
 * three times as long, 1 restores the normal speed.
 */
public class EPViewPager extends ViewPager {

    /**
     * Null when installScroller could not reach the pager's private fields;
     * setScrollDurationFactor then does nothing and the pager keeps its own speed.
     */
    private DurationScroller mDurationScroller;

    public EPViewPager(Context context) {
        super(context);
        installScroller();
    }

    public EPViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    public void setScrollDurationFactor(double factor) {
        if (mDurationScroller != null) {
            mDurationScroller.mFactor = factor;
        }
    }

    /**
     * ViewPager keeps its Scroller and interpolator private; they are swapped for a scroller that
     * stretches every duration it is given. Without them the pager keeps its own speed.
     */
    private void installScroller() {
        try {
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            // The pager's own interpolator is reused, so only the duration changes and not the
            // easing curve. It is a static field, hence get(null).
            mDurationScroller = new DurationScroller(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mDurationScroller);
        } catch (Exception e) {
            // A scroller made before a failing set() is dropped, so the factor never acts on a
            // scroller the pager does not use.
            mDurationScroller = null;
        }
    }

    private static class DurationScroller extends Scroller {

        private double mFactor = 1;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Example: a 600 ms move with factor 3 takes 1800 ms. The cast truncates, so 333 ms
            // with factor 0.5 gives 166.
            super.startScroll(startX, startY, dx, dy, (int) (duration * mFactor));
        }
    }
}
