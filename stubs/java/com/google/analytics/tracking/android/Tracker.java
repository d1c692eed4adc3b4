// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.Tracker (GA v3 is not
// on Maven Central). A plain analytics stand-in: sends nothing; each hit it is asked to send, with
// the fields set on the tracker, is kept so it can be read back.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    /** A field set here goes with every later hit. */
    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        sentHits.add(hit);
    }

    // what was asked, for reading back

    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }

    public synchronized void clear() {
        fields.clear();
        sentHits.clear();
    }
}
