/*
 * Analytics event that measures elapsed realtime from construction to end, minus pausedMs, and
 * writes the duration into parameters chosen by the event name.
 */
package com.longtailvideo.jwplayer.analytics;

import android.os.Build;
import android.os.SystemClock;

public final class TimedEvent extends AnalyticsEvent {
    private long startTime;
    private long endTime;
    long pausedMs;
    long durationMs;

    public TimedEvent(String name) {
        this(name, SystemClock.elapsedRealtime());
    }

    private TimedEvent(String name, long startTime) {
        super(name);
        this.startTime = startTime;
    }

    public final void end(long endTime) {
        this.endTime = endTime;
        // Example: started at 1000, ended at 4000 with 500 ms paused gives 2500 ms.
        setDuration((this.endTime - this.startTime) - this.pausedMs);
    }

    public final void setDuration(long durationMs) {
        this.durationMs = durationMs;
        // Only se and ss get parameters, and se also records the OS release; any other name keeps
        // durationMs without adding params.
        switch (this.name) {
            case "se":
                addParam("sst", Long.toString(this.durationMs));
                addParam("sov", Build.VERSION.RELEASE);
                return;
            case "ss":
                addParam("sff", Long.toString(this.durationMs));
                return;
            default:
                return;
        }
    }
}
