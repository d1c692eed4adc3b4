/*
 * Tracks one analytics session: it keeps named TimedEvent timers, remembers which one-shot events
 * were already sent, and routes every outgoing event through sendEvent. sendEvent tags the event
 * with the session id and either dispatches it through the EventDispatcher or queues it until a
 * WebView is attached. Timers are begun with startTimer and finished with stopTimer, which
 * measures elapsed time and sends the result; PlayerEventTracker also reads and edits the
 * timedEvents map directly.
 */
package com.longtailvideo.jwplayer.analytics;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsSession implements AnalyticsListener {
    Map<String, TimedEvent> timedEvents;
    EventDispatcher dispatcher;
    String sessionId;
    /**
     * Names mapped to TRUE are suppressed by sendTimedEvent and onSessionStart; a missing entry
     * counts as not yet sent.
     */
    private Map<String, Boolean> sentEvents;

    public AnalyticsSession(EventDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        this.sentEvents = new HashMap<>();
        this.timedEvents = new HashMap<>();
        // Events listed here are treated as already sent and are never dispatched.
        for (String event : EventNames.DISABLED) {
            this.sentEvents.put(event, Boolean.TRUE);
        }
    }

    public final void startTimer(String timerName) {
        // Restarting a timer replaces the old TimedEvent, discarding its parameters and paused
        // time.
        this.timedEvents.put(timerName, new TimedEvent(timerName));
    }

    public final void stopTimer(String timerName) {
        long stopped = SystemClock.elapsedRealtime();
        TimedEvent timer = this.timedEvents.get(timerName);
        // Stopping a timer that was never started does nothing; a stopped timer stays in the map,
        // so a later stopTimer ends and sends it again unless its name is marked sent.
        if (timer != null) {
            timer.end(stopped);
            sendTimedEvent(timer);
        }
    }

    public final void sendTimedEvent(TimedEvent timedEvent) {
        String eventName = timedEvent.getName();
        if (this.sentEvents.get(eventName) == null || !this.sentEvents.get(eventName).booleanValue()) {
            sendEvent(timedEvent);
            switch (eventName) {
                // Only "se" is marked sent here, so it goes out at most once while other names can
                // be sent repeatedly.
                case "se":
                    this.sentEvents.put(eventName, Boolean.TRUE);
                    return;
                default:
                    return;
            }
        }
    }

    public final TimedEvent getTimedEvent(String name) {
        return this.timedEvents.get(name);
    }

    final void sendError(String type, int errorCode, @Nullable String message) {
        AnalyticsEvent err = new AnalyticsEvent(type);
        // A null or empty message adds no "sem" parameter; the error code is always added.
        if (message != null && message.length() > 0) {
            // Example: "Error loading player: Bad config" loses its 22-character prefix and
            // becomes "Bad config"; what remains is then cut to its first 64 characters.
            if (message.startsWith("Error loading player: ")) {
                message = message.substring(22);
            }
            err.addParam("sem", message.length() > 64 ? message.substring(0, 64) : message);
        }
        err.addIntParam("sec", errorCode);
        sendEvent(err);
    }

    @Override
    public final void onSessionStart() {
        if (this.sentEvents.get("sc") == null || !this.sentEvents.get("sc").booleanValue()) {
            AnalyticsEvent sc = new AnalyticsEvent("sc");
            sc.addParam("cd", "0");
            sendEvent(sc);
            this.sentEvents.put("sc", Boolean.TRUE);
        }
    }

    private void sendEvent(AnalyticsEvent event) {
        if (!(this.sessionId == null || this.sessionId.isEmpty())) {
            event.addParam("id", this.sessionId);
        }
        EventDispatcher dispatcher = this.dispatcher;
        // PlayerEventTracker.onWebViewReady holds this same lock while it flushes pendingEvents,
        // so no event is added to the list during that flush.
        synchronized (dispatcher) {
            if (dispatcher.webView != null) {
                dispatcher.dispatch(event);
            } else {
                dispatcher.pendingEvents.add(event);
            }
        }
    }
}
