/*
 * A named analytics event with a string-to-string parameter map that is turned into a flat JSON
 * object for sending; subclasses and senders add parameters before it is serialized.
 */
package com.longtailvideo.jwplayer.analytics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEvent {
    protected String name;
    protected Map<String, String> params;

    public AnalyticsEvent(String name) {
        this.name = name;
        this.params = new HashMap<>();
    }

    /**
     * Putting an existing key replaces its value, so the last value written for a key wins.
     */
    public final void addParam(String key, String value) {
        this.params.put(key, value);
    }

    public final void addIntParam(String key, int value) {
        this.params.put(key, String.valueOf(value));
    }

    public final String getName() {
        return this.name;
    }

    /**
     * The event name is not part of the JSON, only the params become keys; a JSONException is
     * printed and the partly filled object is still returned.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : this.params.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return json;
    }
}
