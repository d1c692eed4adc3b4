/*
 * Overlay layout that shows a letter grid over a dimming background and hides it again. The grid,
 * its container and the background are looked up after inflation. showAnimated makes the container
 * and background visible, while hideAnimated plays a hide animation and sets them GONE only when
 * it ends. A touch on the background starts the animated hide, and isOpened reads the container's
 * visibility.
 */
package com.zenrera.europaplustv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.zenrera.europaplustv.R;
import com.jess.ui.TwoWayGridView;

public class LetterFilter extends FrameLayout {

    private View mBackgroundView;
    private View mLettersContainer;
    private TwoWayGridView mLettersListView;

    public LetterFilter(Context context) {
        super(context);
    }
    public LetterFilter(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public LetterFilter(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // This runs after the layout's children are inflated, so these ids can be found; each of
        // them must be present, because the views are used without null checks.
        super.onFinishInflate();
        mBackgroundView = findViewById(R.id.backgroundView);
        mLettersListView = (TwoWayGridView) findViewById(R.id.lettersGridview);
        mLettersContainer = findViewById(R.id.selectLetterContainer);

        // a touch on the background consumes the event and closes the filter
        mBackgroundView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                final int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN: {
                        result = true;
                        LetterFilter.this.hideAnimated(true);
                        break;
                    }
                }
                return result;
            }
        });
        mLettersListView.setSelection(7);;

    }

    /**
     * The cast requires the container's layout params to be FrameLayout.LayoutParams. Setting them
     * back makes the new top margin take effect on the next layout, and the other margins are
     * reset to 0.
     */
    public void setInitialTopMargin(int marginTop) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mLettersContainer.getLayoutParams();
        params.setMargins(0, marginTop, 0, 0);
        mLettersContainer.setLayoutParams(params);

    }

    public TwoWayGridView getLettersListView() {
        return mLettersListView;
    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    /**
     * Stays true during the hide animation, because the container becomes GONE only when that
     * animation ends.
     */
    public boolean isOpened() {
        return mLettersContainer.getVisibility() == VISIBLE;
    }

    public void showAnimated(boolean animated) {
        if (animated) {
            // Visibility is set before the animation starts, so the container is drawn while it
            // animates in.
            mLettersContainer.setVisibility(VISIBLE);
            mBackgroundView.setVisibility(VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bio_letters_show);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mLettersContainer.startAnimation(anim);
        } else {
            mLettersContainer.setVisibility(VISIBLE);
            mBackgroundView.setVisibility(VISIBLE);
        }
    }

    public void hideAnimated(boolean animated) {
        if (animated) {
            // The views stay visible while the hide animation runs; its end listener calls the
            // non-animated branch to set them GONE.
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bio_letters_hide);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LetterFilter.this.hideAnimated(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            mLettersContainer.startAnimation(anim);
        } else {
            mLettersContainer.setVisibility(GONE);
            mBackgroundView.setVisibility(GONE);
        }

    }

}
