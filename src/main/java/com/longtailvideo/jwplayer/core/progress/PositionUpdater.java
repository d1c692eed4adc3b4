/*
 * Every tick, without any change check, sends the controller's provider id, duration and position,
 * converted from milliseconds to seconds, to the sink's onTime, in that argument order.
 */
package com.longtailvideo.jwplayer.core.progress;

import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.core.bridge.BasePlaybackController;

public final class PositionUpdater extends PeriodicTask {
    private final EventSink sink;
    protected final BasePlaybackController player;

    public PositionUpdater(EventSink sink, BasePlaybackController player) {
        this.sink = sink;
        this.player = player;
    }

    @Override
    public final void tick() {
        float duration = (float) player.getDuration() / 1000.0F;
        float position = (float) player.getPosition() / 1000.0F;

        sink.onTime(player.getProviderId(), duration, position);
    }
}
