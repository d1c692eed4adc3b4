// Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), the
// members MainActivity, LeftMenuContainerFragment, EuropaPlusInTabFragment and
// BannerDetailsFragment call: a content view above a left menu and a secondary (right) menu;
// showing a menu slides the content aside by the behind width, a horizontal swipe or a tap on
// the moved content opens/closes them.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * mode and touch mode are only stored here; the library's setMode and setTouchModeAbove throw
 * IllegalStateException for a value that is not one of their constants.
 */
public class SlidingMenu extends FrameLayout {

    /** Both a left menu and a secondary (right) menu. */
    public static final int LEFT_RIGHT = 2;
    /** A swipe anywhere on the content moves the menus. */
    public static final int TOUCHMODE_FULLSCREEN = 1;

    public interface OnOpenListener { void onOpen(); }
    public interface OnOpenedListener { void onOpened(); }
    public interface OnCloseListener { void onClose(); }
    public interface OnClosedListener { void onClosed(); }

    private static final int CONTENT = 0, MENU = 1, SECONDARY = 2;
    private static final long DURATION = 250;

    private final FrameLayout mMenu;
    private final FrameLayout mSecondary;
    private final FrameLayout mAbove;
    private final GradientDrawable mShadow = new GradientDrawable(
            GradientDrawable.Orientation.LEFT_RIGHT, new int[] {0x00000000, 0x66000000});
    private int mMode;
    private int mTouchModeAbove;
    private boolean mSlidingEnabled = true;
    private float mBehindScrollScale = 1f;
    private float mFadeDegree;
    private int mBehindWidth;
    private int mShadowWidth;
    private boolean mFullscreen;
    private int mState = CONTENT;
    private float mFraction;          // 0 = content showing, 1 = the side of mState fully open
    private int mSide = MENU;         // the menu being shown or last shown
    private ValueAnimator mAnimator;
    private OnOpenListener mOnOpen, mSecondaryOnOpen;
    private OnOpenedListener mOnOpened;
    private OnCloseListener mOnClose;
    private OnClosedListener mOnClosed;
    private float mDownX, mDownY;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenu = new FrameLayout(context);
        mSecondary = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mMenu.setVisibility(GONE);
        mSecondary.setVisibility(GONE);
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(mSecondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** The frame the activity's content view is put into. */
    public FrameLayout getContent() {
        return mAbove;
    }

    /** Inflates the left menu's layout. */
    public void setMenu(int layoutRes) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mMenu, true);
    }

    public void setSecondaryMenu(int layoutRes) {
        mSecondary.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mSecondary, true);
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int mode) {
        mTouchModeAbove = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    /** How far the menu moves with the content: 0 = it stays still, 1 = it moves along. */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        apply();
    }

    /** How much the menu is faded while it is only partly open (0..1). */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        apply();
    }

    public void setBehindWidthRes(int res) {
        setBehindWidth(getResources().getDimensionPixelSize(res));
    }

    public void setShadowWidthRes(int res) {
        mShadowWidth = getResources().getDimensionPixelSize(res);
        invalidate();
    }

    /**
     * Gives the menus the width behindWidth; while fullscreen the menu covers the screen and the
     * content under it is hidden. animate slides an open menu to its new width.
     */
    public void setFullscreenMode(boolean fullscreen, boolean animate, int behindWidth) {
        mFullscreen = fullscreen;
        if (animate && mState != CONTENT) {
            final int from = mBehindWidth;
            final int to = behindWidth;
            ValueAnimator a = ValueAnimator.ofInt(from, to).setDuration(DURATION);
            a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setBehindWidth((Integer) animation.getAnimatedValue());
                }
            });
            a.start();
        } else {
            setBehindWidth(behindWidth);
        }
    }

    private void setBehindWidth(int width) {
        mBehindWidth = width;
        mMenu.getLayoutParams().width = width;
        mSecondary.getLayoutParams().width = width;
        mMenu.requestLayout();
        mSecondary.requestLayout();
        apply();
    }

    public void setOnOpenListener(OnOpenListener l) { mOnOpen = l; }
    public void setSecondaryOnOpenListner(OnOpenListener l) { mSecondaryOnOpen = l; }
    public void setOnOpenedListener(OnOpenedListener l) { mOnOpened = l; }
    public void setOnCloseListener(OnCloseListener l) { mOnClose = l; }
    public void setOnClosedListener(OnClosedListener l) { mOnClosed = l; }

    /** No view is kept out of the swipe here: the app adds none, so there is nothing to clear. */
    public void clearIgnoredViews() {
    }

    /**
     * True only for the left menu here; the library's isMenuShowing is also true while the
     * secondary menu shows.
     */
    public boolean isMenuShowing() {
        return mState == MENU;
    }

    public boolean isSecondaryMenuShowing() {
        return mState == SECONDARY;
    }

    public void toggle() {
        toggle(true);
    }

    public void toggle(boolean animate) {
        if (mState == CONTENT) {
            showMenu(animate);
        } else {
            showContent(animate);
        }
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        open(MENU, animate);
    }

    public void showSecondaryMenu() {
        showSecondaryMenu(true);
    }

    public void showSecondaryMenu(boolean animate) {
        open(SECONDARY, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        if (mState == CONTENT) {
            return;
        }
        mState = CONTENT;
        if (mOnClose != null) {
            mOnClose.onClose();
        }
        moveTo(0f, animate, new Runnable() {
            @Override
            public void run() {
                mMenu.setVisibility(GONE);
                mSecondary.setVisibility(GONE);
                if (mOnClosed != null) {
                    mOnClosed.onClosed();
                }
            }
        });
    }

    private void open(int side, boolean animate) {
        if (mState == side) {
            return;
        }
        if (mState != CONTENT) {            // the other menu is open: it goes away at once
            mFraction = 0f;
        }
        mState = side;
        mSide = side;
        mMenu.setVisibility(side == MENU ? VISIBLE : GONE);
        mSecondary.setVisibility(side == SECONDARY ? VISIBLE : GONE);
        OnOpenListener l = side == MENU ? mOnOpen : mSecondaryOnOpen;
        if (l != null) {
            l.onOpen();
        }
        moveTo(1f, animate, new Runnable() {
            @Override
            public void run() {
                if (mOnOpened != null) {
                    mOnOpened.onOpened();
                }
            }
        });
    }

    private void moveTo(float fraction, boolean animate, final Runnable done) {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        if (!animate) {
            mFraction = fraction;
            apply();
            done.run();
            return;
        }
        final ValueAnimator a = ValueAnimator.ofFloat(mFraction, fraction).setDuration(DURATION);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                apply();
                if (animation.getAnimatedFraction() >= 1f && mAnimator == animation) {
                    mAnimator = null;
                    done.run();
                }
            }
        });
        mAnimator = a;
        a.start();
    }

    /** Places content and menu for the current fraction. */
    private void apply() {
        float sign = mSide == MENU ? 1f : -1f;
        mAbove.setTranslationX(sign * mFraction * mBehindWidth);
        View menu = mSide == MENU ? mMenu : mSecondary;
        menu.setTranslationX(-sign * (1f - mFraction) * mBehindWidth * mBehindScrollScale);
        menu.setAlpha(1f - mFadeDegree * (1f - mFraction));
        mAbove.setVisibility(mFullscreen && mFraction >= 1f ? INVISIBLE : VISIBLE);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int offset = (int) mAbove.getTranslationX();
        if (mShadowWidth > 0 && offset != 0 && mAbove.getVisibility() == VISIBLE) {
            // the shadow the content casts on the menu, along the content's edge
            if (offset > 0) {
                mShadow.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                mShadow.setBounds(offset - mShadowWidth, 0, offset, getHeight());
            } else {
                mShadow.setOrientation(GradientDrawable.Orientation.RIGHT_LEFT);
                mShadow.setBounds(getWidth() + offset, 0, getWidth() + offset + mShadowWidth, getHeight());
            }
            mShadow.draw(canvas);
        }
    }

    private boolean onContent(float x) {
        float left = mAbove.getTranslationX();
        return x >= left && x <= left + getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // with a menu open, a touch on the moved content belongs to the menu
                return mState != CONTENT && onContent(mDownX);
            case MotionEvent.ACTION_MOVE:
                // with a menu open, moves that start inside it are left to the menu's own views
                // (a touch on the moved content was taken at ACTION_DOWN)
                if (mSlidingEnabled && mTouchModeAbove == TOUCHMODE_FULLSCREEN && mState == CONTENT) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                            && Math.abs(dx) > Math.abs(dy)) {
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return mState != CONTENT || (mSlidingEnabled && mTouchModeAbove == TOUCHMODE_FULLSCREEN);
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - mDownX;
                boolean swiped = Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mState == CONTENT) {
                    if (swiped && mSlidingEnabled && dx > 0) {
                        showMenu();
                    } else if (swiped && mSlidingEnabled && mMode == LEFT_RIGHT) {
                        showSecondaryMenu();
                    }
                } else if (!swiped || (mSlidingEnabled && (mState == MENU ? dx < 0 : dx > 0))) {
                    // a tap on the moved content, or a swipe back over the open menu
                    showContent();
                }
                return true;
            default:
                return true;
        }
    }
}
