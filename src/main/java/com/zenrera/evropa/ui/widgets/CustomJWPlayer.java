/*
 * Wraps the JW Player view so that every touch goes through a gesture detector first, both touches
 * aimed at the player and touches aimed at its child views. The detector's listener returns true
 * only for double taps. Neither override calls the superclass, so the detector's result alone
 * decides which events are consumed.
 */
package com.zenrera.evropa.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;

public class CustomJWPlayer extends JWPlayerView {

    GestureDetector gestureDetector;

    public CustomJWPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public CustomJWPlayer(Context context, PlayerConfig config) {
        super(context, config);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Returning true here, as happens when a double tap is detected, takes the rest of the
        // touch stream away from the player's child views.
        return gestureDetector.onTouchEvent(e);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // consume double taps on the player
            return true;
        }
    }
}
