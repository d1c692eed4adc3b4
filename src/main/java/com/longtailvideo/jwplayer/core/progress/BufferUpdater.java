/*
 * Polls the buffer percentage each tick. Only when it differs from the last sent value does it
 * trigger a bufferChange event in the page, carrying the percentage plus position and duration in
 * seconds.
 */
package com.longtailvideo.jwplayer.core.progress;

import com.longtailvideo.jwplayer.playback.MediaPlayer;
import com.longtailvideo.jwplayer.core.EventSink;

import org.json.JSONException;
import org.json.JSONObject;

public final class BufferUpdater extends PeriodicTask {

    /**
     * Starts at -1, so the first reading other than -1 is always sent.
     */
    private int lastBufferPercent = -1;
    private final EventSink sink;
    private final MediaPlayer positionSource;

    public BufferUpdater(EventSink sink, MediaPlayer positionSource) {
        this.sink = sink;
        this.positionSource = positionSource;
    }

    @Override
    public final void tick() {
        int bufferPercent = positionSource.getBufferPercentage();
        if (bufferPercent != lastBufferPercent) {
            try {
                JSONObject bufferData = new JSONObject();
                bufferData.put("bufferPercent", bufferPercent);
                bufferData.put("position", (float) positionSource.getCurrentPosition() / 1000.0F);
                bufferData.put("duration", (float) positionSource.getDuration() / 1000.0F);
                // Updated only after the JSON is built, so a JSONException keeps the old value and
                // the next tick tries again.
                lastBufferPercent = bufferPercent;
                String call = "playerInstance.trigger('bufferChange', " + bufferData.toString() + ");";
                sink.sendJavascript(call);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
