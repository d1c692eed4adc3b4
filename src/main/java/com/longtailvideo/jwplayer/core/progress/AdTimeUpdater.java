/*
 * Each tick reads the ad player's position and duration, converts them from milliseconds to
 * seconds, and writes them into the sender's ad event data. It then triggers JWPLAYER_AD_TIME in
 * the page through the sender's JavaScript bridge.
 */
package com.longtailvideo.jwplayer.core.progress;

import com.longtailvideo.jwplayer.playback.MediaPlayer;
import com.longtailvideo.jwplayer.ads.AdEventSender;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdTimeUpdater extends PeriodicTask {
    private MediaPlayer positionSource;
    private AdEventSender sink;

    public AdTimeUpdater (MediaPlayer positionSource, AdEventSender sink) {
        this.positionSource = positionSource;
        this.sink = sink;
    }

    @Override
    public final void tick() {
        AdEventSender sender = this.sink;
        // Milliseconds become seconds, so 15,500 gives 15.5.
        double position = positionSource.getCurrentPosition() / 1000.0D;
        double duration = positionSource.getDuration() / 1000.0D;
        try {
            // The position and duration are written into whatever object getAdEventData returns.
            JSONObject adTimeData = sender.getAdEventData();
            adTimeData.put("position", position);
            adTimeData.put("duration", duration);
            String call = "playerInstance.trigger(jwplayer.events.JWPLAYER_AD_TIME," + adTimeData.toString() + ");";
            sender.jsBridge.execute(call);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
