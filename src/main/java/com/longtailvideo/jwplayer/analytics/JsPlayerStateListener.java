/*
 * Forwards player state changes to the JavaScript player by running
 * playerInstance.trigger('mobile-sdk-lt', ...) with a one-key JSON payload through the
 * JavascriptExecutor. Each setter validates or encodes its value, wraps it under a short key and
 * calls triggerEvent, which drops the event while no playerInstance has been assigned.
 */
package com.longtailvideo.jwplayer.analytics;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.longtailvideo.jwplayer.core.JavascriptExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsPlayerStateListener extends PlayerStateListener {
    public JavascriptExecutor playerInstance;

    @Override
    public final void setOrientation(int orientation) {
        // Only 0 and 1 are accepted; any other value throws before an event is built.
        if (orientation < 0 || orientation > 1) {
            throw new IllegalArgumentException("Invalid Orientation supplied: " + orientation);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("o", orientation);
            triggerEvent(params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public final void setSystemCaptionsEnabled(boolean systemCaptionsEnabled) {
        JSONObject params = new JSONObject();
        try {
            // true is sent as 1 and false as 0.
            params.put("cs", systemCaptionsEnabled ? 1 : 0);
            triggerEvent(params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public final void setConnectionType(int connectionType) {
        // The accepted range is 0 through 3 inclusive; for example 4 throws
        // IllegalArgumentException.
        if (connectionType < 0 || connectionType > 3) {
            throw new IllegalArgumentException("Invalid Connection Type supplied: " + connectionType);
        }
        JSONObject params = new JSONObject();
        try {
            params.put("cx", connectionType);
            triggerEvent(params);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void triggerEvent(JSONObject params) {
        if (this.playerInstance != null) {
            this.playerInstance.execute("playerInstance.trigger('mobile-sdk-lt', " + params.toString() + ");");
        }
    }
}
