/*
 * Each tick reads the buffer percentage from the media player. When it changes, it reports the
 * percentage to the sink's onBufferChange together with the controller's provider id, duration and
 * position, converted from milliseconds to seconds.
 */
package com.longtailvideo.jwplayer.core.progress;

import com.longtailvideo.jwplayer.playback.MediaPlayer;
import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.core.bridge.BasePlaybackController;

public final class PlaybackStateUpdater extends PeriodicTask {
    private BasePlaybackController player;
    private int lastBufferPercent = -1;
    private final EventSink sink;
    private final MediaPlayer positionSource;

    public PlaybackStateUpdater(EventSink sink, MediaPlayer positionSource, BasePlaybackController player) {
        this.sink = sink;
        this.positionSource = positionSource;
        this.player = player;
    }

    @Override
    public final void tick() {
        int bufferPercent = positionSource.getBufferPercentage();
        if (bufferPercent != lastBufferPercent) {
            // Recorded before the sink call, so the same percentage is not reported twice.
            lastBufferPercent = bufferPercent;
            sink.onBufferChange(player.getProviderId(), bufferPercent, (float) player.getDuration() / 1000.0F, (float) player.getPosition() / 1000.0F);
        }
    }
}
