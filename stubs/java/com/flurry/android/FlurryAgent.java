// Stand-in for Flurry's com.flurry.android.FlurryAgent (the served Flurry lacks the called
// members). A plain analytics stand-in: sends nothing, keeps what it was asked so it can be read back.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** One logged event; a timed event stays open until endTimedEvent names it. */
    public static final class Event {
        public final String name;
        public final Map<String, String> params;
        public final boolean timed;
        private boolean ended;

        Event(String name, Map<String, String> params, boolean timed) {
            this.name = name;
            this.params = params;
            this.timed = timed;
        }

        public boolean isEnded() {
            return ended;
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static final List<String> sessionKeys = new ArrayList<>();
    private static int openSessions;
    private static int pageViews;
    private static byte gender = -1;
    private static int age;

    private FlurryAgent() {
    }

    /**
     * Only records the key and counts the session; Flurry's agent starts a session reported to its
     * servers, while this stub ignores the context and sends nothing.
     */
    public static synchronized void onStartSession(Context context, String apiKey) {
        sessionKeys.add(apiKey);
        openSessions++;
    }

    public static synchronized void onEndSession(Context context) {
        openSessions--;
    }

    public static synchronized void onPageView() {
        pageViews++;
    }

    /**
     * Events are kept in a local list for reading back through getEvents; nothing reaches Flurry
     * as it would with the real agent.
     */
    public static synchronized void logEvent(String eventId) {
        events.add(new Event(eventId, Collections.<String, String>emptyMap(), false));
    }

    public static synchronized void logEvent(String eventId, Map<String, String> parameters) {
        events.add(new Event(eventId, new HashMap<>(parameters), false));
    }

    public static synchronized void logEvent(String eventId, boolean timed) {
        events.add(new Event(eventId, Collections.<String, String>emptyMap(), timed));
    }

    public static synchronized void endTimedEvent(String eventId) {
        for (int i = events.size() - 1; i >= 0; i--) {
            Event event = events.get(i);
            if (event.timed && !event.ended && event.name.equals(eventId)) {
                event.ended = true;
                return;
            }
        }
    }

    public static synchronized void setGender(byte gender) {
        FlurryAgent.gender = gender;
    }

    public static synchronized void setAge(int age) {
        FlurryAgent.age = age;
    }

    // what was asked, for reading back

    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized List<String> getSessionKeys() {
        return new ArrayList<>(sessionKeys);
    }

    public static synchronized int getOpenSessions() {
        return openSessions;
    }

    public static synchronized int getPageViews() {
        return pageViews;
    }

    public static synchronized byte getGender() {
        return gender;
    }

    public static synchronized int getAge() {
        return age;
    }

    public static synchronized void clear() {
        events.clear();
        sessionKeys.clear();
        openSessions = 0;
        pageViews = 0;
        gender = -1;
        age = 0;
    }
}
