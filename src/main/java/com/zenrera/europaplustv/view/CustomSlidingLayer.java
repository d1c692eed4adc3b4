/*
 * Keeps an opened SlidingLayer from being closed by touches that start or move below the vertical
 * threshold returned by getOffsetWidth(), unless a move lands on a registered ignored view. The
 * offset-only mode is on by default; when it is off, both handlers simply delegate to
 * SlidingLayer. onInterceptTouchEvent and onTouchEvent share mDisallowTouch, and UP or CANCEL
 * clears it, so a blocked gesture stays blocked until it ends. setOpenedState separately records
 * whether the reported state actually changed.
 */
package com.zenrera.europaplustv.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenrera.common.tools.Log;
import com.slidinglayer.SlidingLayer;

import java.util.ArrayList;
import java.util.List;

public class CustomSlidingLayer extends SlidingLayer {
    
    /**
     * While true, neither handler passes events to the superclass, so the layer cannot start a
     * drag for the rest of the gesture.
     */
    private boolean mDisallowTouch = false;
    private boolean mCloseSlidingForOffsetOnlyEnabled = true;
    
    /**
     * True only if the latest setOpenedState call changed the stored state, for example false then
     * true gives true, and true again gives false.
     */
    private boolean mOpenStateChanged = false;
    
    private boolean mCurrentStateOpened = false;
    
    private List<View> mIgnoredViews = new ArrayList<View>();
    
    public CustomSlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setOpenedState(boolean opened) {
        if (mCurrentStateOpened != opened) {
            mCurrentStateOpened = opened;
            mOpenStateChanged = true;
        } else {
            mOpenStateChanged = false;
        }
    }
    
    public boolean isOpenedStateReallyChanged() {
        return mOpenStateChanged;
    }

    public void setCloseSlidingForOffsetOnlyEnabled(boolean enabled) {
        mCloseSlidingForOffsetOnlyEnabled = enabled;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Defaults to not intercepting, so children receive the event whenever super is skipped.
        boolean result = false;

        if (!mCloseSlidingForOffsetOnlyEnabled) {
            result = super.onInterceptTouchEvent(ev);
        } else {
            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mDisallowTouch = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the first qualifying move while opened sets the block; later moves skip
                    // this check because the flag is already set.
                    if (isOpened() && !mDisallowTouch) {
                        int height = CustomSlidingLayer.this.getOffsetWidth();
                        // The threshold is compared with Y, so a move below it, for example Y=400
                        // against a threshold of 300, counts as outside the layer.
                        if (ev.getY() > height) {
                            if (!isInIgnoredView(ev)) {
                                mDisallowTouch = true;
                                // Returns false right away, so children keep this move and the
                                // superclass never sees it.
                                return result;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // After a block, super is not called until UP or CANCEL resets the flag.
            if (!mDisallowTouch) {
                result = super.onInterceptTouchEvent(ev);
            }
        }
        
        return result;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Defaults to consuming the event, so a blocked gesture keeps arriving here instead of
        // falling through to views behind.
        boolean result = true;

        if (!mCloseSlidingForOffsetOnlyEnabled) {
            result = super.onTouchEvent(ev);
        } else {
            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (isOpened()) {
                        int height = CustomSlidingLayer.this.getOffsetWidth();
                        if (ev.getY() > height) {
                            // не закрывать штору если нажатие за её пределами
                            
                            Log.d("CustomSlidingLayer", "onTouchEvent>>> action down");
                            
                            mDisallowTouch = true;
                            return result;
                        }
                        
                        // нажатие в пределах шторки, значит можно сбросить флаг блокировки
                        mDisallowTouch = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mDisallowTouch = false;
                    break;
                default:
                    break;
            }

            if (!mDisallowTouch) {
                result = super.onTouchEvent(ev);
            }
        }

        return result;
    }

    @Override
    public void setDrawingCacheEnabled(boolean b) {
        // The argument is ignored, and the drawing cache is always disabled.
        super.setDrawingCacheEnabled(false);
    }

    /**
     * Проверяем, было ли нажатие на вьюхи из списка игнорированных.
     */
    private boolean isInIgnoredView(MotionEvent ev) {
        // One Rect is reused for all views; getHitRect fills it in the view's parent coordinates,
        // so the event coordinates of this layer line up with it for direct children.
        Rect rect = new Rect();
        
        for (View v : mIgnoredViews) {
            v.getHitRect(rect);
            if (rect.contains((int)ev.getX(), (int)ev.getY())) {
                return true;
            }
        }
        return false;
    }
    
    public void addIgnoredView(View v) {
        // Adding a view that is already listed does nothing, so each view appears only once.
        if (!mIgnoredViews.contains(v)) {
            mIgnoredViews.add(v);
        }
    }
    
    public void removeIgnoredView(View v) {
        mIgnoredViews.remove(v);
    }
    
    public void clearIgnoredViews() {
        mIgnoredViews.clear();
    }


}
