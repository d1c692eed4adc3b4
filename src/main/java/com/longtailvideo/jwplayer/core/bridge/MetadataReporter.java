/*
 * Collects video format, audio format and dropped-frame reports from the player into one running
 * Metadata snapshot. Each report is published to JavaScript as a 'metadata' event tagged with the
 * item id. newBuilder starts from the last snapshot, so fields set by earlier reports carry into
 * every later event, and publish is the only place the snapshot advances. ID3 frames go to the
 * native event dispatcher in a fresh Metadata and leave the snapshot untouched. Load, decoder,
 * session and time-range callbacks are ignored.
 */
package com.longtailvideo.jwplayer.core.bridge;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.longtailvideo.jwplayer.core.JsCaller;
import com.longtailvideo.jwplayer.core.events.EventDispatcher;
import com.longtailvideo.jwplayer.media.meta.Metadata;
import com.longtailvideo.jwplayer.player.PlayerWrapper;

import java.util.List;

public final class MetadataReporter implements PlayerWrapper.FormatListener, PlayerWrapper.ItemListener {

    private JsCaller jsCaller;
    private EventDispatcher eventSink;
    private Metadata metadata;
    /**
     * Passed into every published script call as the second triggerEvent argument.
     */
    private String itemId;

    public MetadataReporter(JsCaller jsCaller, EventDispatcher eventSink, String itemId) {
        this.jsCaller = jsCaller;
        this.eventSink = eventSink;
        this.itemId = itemId;
    }

    @Override
    public final void onVideoFormatChanged(Format format, int trigger) {
        publish(newBuilder()
            .videoBitrate(format.bitrate)
            .frameRate(format.frameRate)
            .height(format.height)
            .width(format.width)
            .videoId(format.id)
            .videoMimeType(format.mimeType));
    }

    @Override
    public final void onAudioFormatChanged(Format format, int trigger) {
        publish(newBuilder()
            .audioChannels(format.audioChannels)
            .audioSamplingRate(format.audioSamplingRate)
            .audioBitrate(format.bitrate)
            .language(format.language)
            .audioMimeType(format.mimeType));
    }

    @Override
    public final void onDroppedFrames(int totalFrames) {
        Metadata.Builder newBuilder = newBuilder();
        // Keeps a running total: a previous count of 10 and a new report of 5 publish 15. A count
        // of -1, or no snapshot yet, means no total exists, so the new count starts it.
        if(metadata != null && metadata.getDroppedFrames() != -1) {
            newBuilder.droppedFrames(metadata.getDroppedFrames() + totalFrames);
        } else {
            newBuilder.droppedFrames(totalFrames);
        }
        publish(newBuilder);
    }

    @Override
    public final void onId3Metadata(List<Id3Frame> frames) {
        // Built from scratch, so ID3 events carry no format fields, and the snapshot stays
        // unchanged.
        Metadata.Builder newBuilder = new Metadata.Builder().id3Metadata(frames);
        eventSink.dispatch(newBuilder.build());
    }

    private Metadata.Builder newBuilder() {
        return (metadata == null) ? new Metadata.Builder() : new Metadata.Builder(metadata);
    }

    private void publish(Metadata.Builder builder) {
        // The snapshot is stored before the script call, so the next report builds on it even if
        // the call fails.
        metadata = builder.build();
        jsCaller.evaluate("triggerEvent('metadata','" + itemId + "', " + metadata.toString() + ");");
    }

    @Override
    public final void onLoadCompleted(int sourceId, long bytesLoaded, long elapsedMs) {

    }

    @Override
    public final void onLoadStarted(int sourceId, int formatType, long contentLength, long positionUs) {

    }

    @Override
    public final void onAudioSessionId(int sessionId) {

    }

    @Override
    public final void onDecoderInitialized(String decoderName) {

    }

    @Override
    public final void onTimeRange(TimeRange timeRange) {

    }

    @Override
    public final void addSeekOffset(long offset) {

    }
}
