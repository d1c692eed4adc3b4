/*
 * Watches device rotation through an OrientationEventListener that is enabled right in the
 * constructor, and reports the screen orientation code to the PlayerStateListener only when it
 * differs from the last code reported.
 */
package com.longtailvideo.jwplayer.analytics;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

import com.longtailvideo.jwplayer.utils.OrientationUtils;

public final class OrientationTracker {
    /**
     * Starting at -1 makes the first callback report any computed code other than -1.
     */
    int lastOrientation = -1;
    Context context;
    PlayerStateListener listener;
    public OrientationEventListener orientationListener;

    public OrientationTracker(Context context, PlayerStateListener listener) {
        this.context = context;
        this.listener = listener;
        this.orientationListener = new OrientationEventListener(this.context, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public final void onOrientationChanged(int orientation) {
                // The sensor angle argument is ignored and the code comes from the Activity's
                // current screen orientation, so the context must be an Activity or this cast
                // throws ClassCastException.
                int newOrientation = OrientationUtils.toOrientationCode(OrientationUtils.getScreenOrientation((Activity) OrientationTracker.this.context));
                if (newOrientation != OrientationTracker.this.lastOrientation) {
                    OrientationTracker.this.lastOrientation = newOrientation;
                    OrientationTracker.this.listener.setOrientation(OrientationTracker.this.lastOrientation);
                }
            }
        };
        this.orientationListener.enable();
    }
}
