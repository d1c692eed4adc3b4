/*
 * Sends analytics events to a WebView by building a JavaScript call to VRAnalytics.sendEvent and
 * posting its evaluation to the given Handler. AnalyticsSession and PlayerEventTracker set webView
 * and fill or drain pendingEvents while holding this object's lock.
 */
package com.longtailvideo.jwplayer.analytics;

import android.os.Handler;
import android.webkit.WebView;

import com.longtailvideo.jwplayer.utils.WebViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class EventDispatcher {
    WebView webView;
    List<AnalyticsEvent> pendingEvents = new ArrayList<>();
    private Handler handler;

    public EventDispatcher(Handler handler) {
        this.handler = handler;
    }

    final void dispatch(AnalyticsEvent event) {
        String script = "VRAnalytics.sendEvent('" + event.getName() + "', " + event.toJson() + ");";
        // The script text is built on the calling thread, but webView is read only when the posted
        // runnable runs on the handler's thread.
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                WebViewUtils.evaluateJavascript(EventDispatcher.this.webView, script);
            }
        });
    }
}
