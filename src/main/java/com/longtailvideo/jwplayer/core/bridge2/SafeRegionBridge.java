/*
 * Receives a safe-region rectangle as JSON from the page's JavaScript and delivers it, in pixels,
 * to a callback queued on the player. The work is posted to the given Handler, so the queue and
 * callback are touched on that handler's thread. When no callback is queued, the message is
 * dropped.
 */
package com.longtailvideo.jwplayer.core.bridge2;

import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;

import com.longtailvideo.jwplayer.core.PlayerCore;

import org.json.JSONException;
import org.json.JSONObject;

public final class SafeRegionBridge
{

    /**
     * Must be set before the page reports a region; run() reads it unchecked.
     */
    public PlayerCore player;
    private Handler handler;


    public SafeRegionBridge(Handler handler)
    {
        this.handler = handler;
    }


    @SuppressWarnings({"unused"})
    @JavascriptInterface
    public final void onSafeRegion(final String json)
    {
        // JavaScript interface methods run on a WebView background thread, so the work is moved
        // onto the handler's thread.
        handler.post(new Runnable()
        {
            public final void run()
            {
                PlayerCore core = SafeRegionBridge.this.player;
                // Converts the region from dp to pixels and hands it to the oldest pending callback.
                if (!core.safeRegionCallbacks.isEmpty())
                {
                    try
                    {
                        JSONObject region = new JSONObject(json);
                        // Each value is an integer dp count scaled by display density and
                        // truncated, so 13 dp at density 2.625 gives 34.125 and becomes 34.
                        int x = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, region.getInt("x"),
                                core.context.getResources().getDisplayMetrics());
                        int y = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, region.getInt("y"),
                                core.context.getResources().getDisplayMetrics());
                        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, region.getInt("width"),
                                core.context.getResources().getDisplayMetrics());
                        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, region.getInt("height"),
                                core.context.getResources().getDisplayMetrics());
                        // The callback is dequeued only after all four values parse, so a parse
                        // failure leaves it waiting for the next report.
                        core.safeRegionCallbacks.poll().onSafeRegionReceived(x, y, width, height);
                    } catch (JSONException e) {
                        // Missing keys or non-numeric values also land here.
                        Log.e("SAFEREGION", "Could not parse output of getSafeRegion().");
                    }
                }
            }
        });
    }

}
