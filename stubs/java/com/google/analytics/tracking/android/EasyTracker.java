// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.EasyTracker (GA v3 is
// not on Maven Central): the one shared tracker of the app, also told when activities start and stop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {

    private static EasyTracker instance;

    private int startedActivities;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public synchronized void activityStart(Activity activity) {
        startedActivities++;
    }

    public synchronized void activityStop(Activity activity) {
        startedActivities--;
    }

    // what was asked, for reading back

    public synchronized int getStartedActivities() {
        return startedActivities;
    }

    @Override
    public synchronized void clear() {
        super.clear();
        startedActivities = 0;
    }
}
