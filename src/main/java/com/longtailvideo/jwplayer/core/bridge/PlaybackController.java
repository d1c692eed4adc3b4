/*
 * Bridges JavaScript player commands to a PlayerEngine and its PlayerWrapper, and sends playback
 * events back as triggerEvent script calls. Each JavaScript-facing method calls the base class
 * first, then posts the player work to the main handler, so player access runs on that handler's
 * thread in posting order. loadMedia records the item's duration and content type and may reload
 * through loadItem, which registers this controller on the engine. attachPlayer wires the
 * listeners, reporters and TrackSelector to a player, and unloadItem removes them. Player state
 * callbacks emit the itemLoaded, seeked and stateChange events and advance a playlist on end,
 * while onTimeRange fills the live-window fields that getPosition, getDuration and seek read.
 */
package com.longtailvideo.jwplayer.core.bridge;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.google.android.exoplayer.util.PlayerControl;
import com.longtailvideo.jwplayer.R;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.events.EventDispatcher;
import com.longtailvideo.jwplayer.core.reporting.ProgressReporter;
import com.longtailvideo.jwplayer.core.reporting.StateReporter;
import com.longtailvideo.jwplayer.fullscreen.FullscreenHandler;
import com.longtailvideo.jwplayer.media.adaptive.QualityLevel;
import com.longtailvideo.jwplayer.media.playlists.MediaSource;
import com.longtailvideo.jwplayer.media.source.MediaUrlType;
import com.longtailvideo.jwplayer.player.PlayerControlHost;
import com.longtailvideo.jwplayer.player.PlayerEngine;
import com.longtailvideo.jwplayer.player.PlayerWrapper;
import com.longtailvideo.jwplayer.player.TrackSelector;
import com.longtailvideo.jwplayer.playlist.PlaylistController;
import com.longtailvideo.jwplayer.playlist.PlaylistController$1;
import com.longtailvideo.jwplayer.playlist.PlaylistEntry;
import com.longtailvideo.jwplayer.utils.Resources;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Drives playback of a {@link PlayerEngine} on behalf of the JavaScript player and reports
 * playback events back to it.
 */
public final class PlaybackController extends BasePlaybackController
        implements PlayerEngine.EngineListener, PlayerControlHost.ControlListener,
        PlayerWrapper.StateListener, PlayerWrapper.ItemListener, EventListener {

    /** Interface for listeners of playback state (not the control state). */
    public interface PlaybackListener {
        /**
         * Sent from loadMedia unless skipLoad is set; in that case it waits for the next play.
         */
        void onStopped();
        /**
         * Sent each time the player reaches STATE_READY with playWhenReady true.
         */
        void onTracksChanged();
        /** Notification of an error with the playback engine. */
        void onError2(Exception error);
    }

    public PlayerEngine engine;
    /**
     * Milliseconds from loadMedia, or -1 when the item has no known duration; reload passes it
     * back to the engine.
     */
    public long durationMs = -1;

    public PlayerWrapper mediaPlayer;
    /**
     * Read in onPlayerStateChanged together with stalled: a BUFFERING state while both are false
     * emits a buffering event, otherwise both are cleared and no event is sent.
     */
    public boolean bufferingStarted;
    public boolean stalled;
    public int[] qualityOptions;
    public TrackSelector trackSelector;
    public PlaylistController playlistController;

    /**
     * Copy-on-write, so the loops in posted runnables iterate a stable snapshot even if listeners
     * are added meanwhile.
     */
    private CopyOnWriteArraySet<PlaybackListener> listeners;
    /**
     * Set from skipLoad in loadMedia; while true, onStopped waits for the next play and BUFFERING
     * states are not reported.
     */
    private boolean callbacksPending;
    private ProgressReporter progressReporter;
    private StateReporter stateReporter;
    private MetadataReporter metadataReporter;

    private EventDispatcher eventDispatcher;
    private Resources resources;
    private Handler mainHandler;

    PlayerControl playerControl;
    /**
     * Makes the itemLoaded event fire once per load; loadMedia resets it.
     */
    boolean itemLoaded;
    /**
     * Set by seek and cleared at the next STATE_READY, which is when the seeked event fires.
     */
    boolean seeking;
    FullscreenHandler fullscreenHandler;
    boolean live;
    int contentType;

    // Time shifting fields
    boolean timeShifted;
    /**
     * True when the player reported a duration of -1 at the last updateTimeShift.
     */
    public boolean unknownDuration;
    /**
     * Live window bounds in milliseconds, copied from the last TimeRange report.
     */
    long rangeStart;
    long rangeEnd;
    long rangeDuration;
    /**
     * Accumulated by addSeekOffset and subtracted from the time-shifted position; seek and
     * resetState set it back to 0.
     */
    long seekOffset;
    /**
     * Last ExoPlayer state seen; updateTimeShift does nothing while it is IDLE or PREPARING.
     */
    private int playerState = ExoPlayer.STATE_IDLE;
    /**
     * Set by pause on a time-shifted stream; play compares resumeTime with the clock to decide
     * whether to reload.
     */
    boolean resumeAfterSeek = false;
    long resumeTime = 0;

    /**
     * Audio track index restored by applyTrackSelection when the URL still equals loadedUrl.
     */
    int savedTrack = 0;
    String loadedUrl;

    public boolean keepAlive = false;

    /**
     * Last subtitle index requested, replayed onto each new TrackSelector in attachPlayer; -1
     * means none.
     */
    int pendingTrack = -1;

    boolean muted = false;

    /**
     * Initializes a PlaybackController.
     *
     * @param handler           the handler for the main thread, for calling
     *                          {@link PlayerWrapper} and {@link PlayerEngine} methods
     * @param engine            the player engine that handles the implementation-specific playback
     * @param eventDispatcher   the event dispatcher for the native components (not Javascript)
     * @param config            the player configuration to apply
     * @param fullscreenHandler the interface to register fullscreen events
     * @param resources         the resources provider for localized messages on errors.
     * @param listener          a callback to notify about the state of playback
     */
    public PlaybackController(Handler handler,
                              PlayerEngine engine,
                              EventDispatcher eventDispatcher,
                              PlayerConfig config,
                              FullscreenHandler fullscreenHandler,
                              Resources resources,
                              @NonNull PlaybackListener listener) {
        super(config);
        this.listeners = new CopyOnWriteArraySet<>();
        this.mainHandler = handler;
        this.engine = engine;
        this.eventDispatcher = eventDispatcher;
        this.fullscreenHandler = fullscreenHandler;
        this.resources = resources;
        // The listener passed in is the first entry and receives every callback sent to this set.
        this.listeners.add(listener);
    }

    @Override
    public final void configure(final PlayerConfig config) {
        super.configure(config);
        engine.configure(config);
    }

    public final void reload(boolean playWhenReady) {
        // Reuses the stored URL, headers, content type and duration; only playWhenReady differs.
        loadItem(getUrl(), playWhenReady, contentType, getHeaders(), durationMs);
    }

    @Override
    public final void loadItem(String url, boolean shouldPlay, int type, Map<String, String> headers,
                         long durationMs) {
        // The engine keeps this back-reference until unloadItem clears it.
        engine.playbackController = this;
        engine.loadItem(url, shouldPlay, type, headers, durationMs, true);
    }

    /**
     * Unloads the current item and detaches this controller from the player, stopping the
     * reporters.
     */
    public final void unloadItem(boolean evictFromCache) {
        // Reporters are stopped and dropped, and resetState clears the time-shift and resume
        // fields, so a later attach starts from fresh values.
        cancelProgressTracking();
        stopStateReporter();
        resetState();
        progressReporter = null;
        stateReporter = null;
        engine.unload(evictFromCache);
        engine.playbackController = null;
        // With no attached player there are no listeners to remove, so a second unload only clears
        // the engine side.
        if (mediaPlayer != null) {
            mediaPlayer.controlListeners.remove(this);
            mediaPlayer.removeListener(this);
            mediaPlayer.removeListener(metadataReporter);
            mediaPlayer.itemListeners.remove(this);
            mediaPlayer.metadataListener = null;
            mediaPlayer = null;
        }
        // Clears the subtitle choice so it is not replayed onto the next item's player.
        pendingTrack = -1;
    }

    /**
     * Attaches this controller to the given player and sets up the reporters and track selection.
     * @param player the player to attach to
     */
    @Override
    public final void attachPlayer(PlayerWrapper player) {
        mediaPlayer = player;
        playerControl = mediaPlayer.playerControl;
        // The casts pick which listener list each registration joins, since this class implements
        // several of the player's listener types.
        mediaPlayer.addListener((PlayerControlHost.ControlListener)this);
        mediaPlayer.addListener((PlayerWrapper.ItemListener)this);
        // A new reporter per attach, so its metadata snapshot starts empty and carries the current
        // provider id.
        metadataReporter = new MetadataReporter(jsCaller, eventDispatcher, getProviderId());
        mediaPlayer.addListener(metadataReporter);
        mediaPlayer.addListener((PlayerWrapper.StateListener)this);
        mediaPlayer.metadataListener = metadataReporter;
        trackSelector = new TrackSelector(mediaPlayer, jsCaller, getProviderId());

        // A subtitle track chosen before any player existed is applied now.
        if (pendingTrack != -1) {
            trackSelector.setTrackIndex(TrackSelector.SUBTITLES, pendingTrack);
        }

        startStateReporter();

        applyTrackSelection();

        // Posted, so the engine is configured again only after this attach has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                engine.configure(config);
            }
        });
    }

    /**
     * When the URL is unchanged, the audio choice the user made (savedTrack) is kept. A new URL
     * falls back to track 0. When muted is set, audio is turned off with -1 and the
     * current index is saved first, so it can be restored later.
     */
    final void applyTrackSelection() {
        if (trackSelector != null) {
            // Example: muted on the same URL with audio index 2 saves 2 and turns audio off with
            // -1; unmuting later on that URL restores 2.
            if (muted) {
                if (loadedUrl != null && loadedUrl.equals(getUrl())) {
                    if (trackSelector.selectedIndices[TrackSelector.AUDIO] != -1) {
                        savedTrack = trackSelector.selectedIndices[TrackSelector.AUDIO];
                    }
                }
                trackSelector.setTrackIndex(TrackSelector.AUDIO, -1);
            } else if (loadedUrl != null && loadedUrl.equals(getUrl())) {
                if (trackSelector.selectedIndices[TrackSelector.AUDIO] != savedTrack) {
                    trackSelector.setTrackIndex(TrackSelector.AUDIO, savedTrack);
                }
            } else if (trackSelector.selectedIndices[TrackSelector.AUDIO] != 0) {
                // A different URL, or none recorded, resets audio to track 0 unless it is already
                // selected.
                trackSelector.setTrackIndex(TrackSelector.AUDIO, 0);
            }
        }
    }

    /**
     * Cancels the progress reporter.
     */
    final void cancelProgressTracking() {
        // Null until the first READY-with-play or seek completion creates the reporter.
        if (progressReporter != null)
            progressReporter.cancel();
    }

    /**
     * Stops the progress reporter and releases the state reporter.
     */
    @Override
    public final void release() {
        // Keeps the progress reporter object but drops the state reporter, so startStateReporter
        // builds a new one next time.
        if (progressReporter != null) {
            progressReporter.cancel();
        }

        if (stateReporter != null) {
            stateReporter.stop();
            stateReporter = null;
        }
    }

    /**
     * Stops the state reporter.
     */
    private void stopStateReporter() {
        // Unlike release, keeps the reference, so startStateReporter can restart the same
        // reporter.
        if (stateReporter != null) {
            stateReporter.stop();
        }
    }

    final void startStateReporter() {
        // Without an attached player this does nothing; attachPlayer calls it again once one
        // exists.
        if (mediaPlayer != null) {
            if (stateReporter == null) {
                stateReporter = new StateReporter(jsCaller, mediaPlayer, this);
            }
            stateReporter.start();
        }
    }

    //*** Events from the Javascript ***/

    /**
     * Plays the loaded item.
     */
    @Override
    public final void play() {
        super.play();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // An onStopped held back by loadMedia is delivered on this play, and the flag is
                // cleared so it fires only once.
                if (isCallbacksPending()) {
                    for (PlaybackListener listener : listeners) {
                        listener.onStopped();
                    }
                    setCallbacksPending(false);
                }

                // The playlist controller may hold back playback of the item
                if (playlistController != null) {
                    // When the playlist state is not ready, each entry is told of the request and
                    // the player is not started.
                    boolean canPlay = playlistController.state == null
                            || playlistController.state.isReady();
                    if (!canPlay) {
                        for (PlaylistEntry entry : playlistController.entries) {
                            entry.onPlayRequested();
                        }
                        return;
                    }
                }

                startStateReporter();
                playerControl.start();

                // Example: a pause at position 300000 ms with seekOffset 0 sets resumeTime to the
                // pause moment plus 300000 ms; a play after that moment unloads the item and
                // reloads it playing.
                if (resumeAfterSeek && resumeTime < System.currentTimeMillis()) {
                    resetState();
                    unloadItem(false);
                    reload(true);
                }
            }
        });
    }

    /**
     * Pauses the loaded item.
     */
    @Override
    public final void pause() {
        super.pause();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (timeShifted && mediaPlayer != null) {
                    // Only time-shifted streams record a resume deadline.
                    resumeTime = System.currentTimeMillis() +
                            (mediaPlayer.getCurrentPosition() - seekOffset);
                    resumeAfterSeek = true;
                }
                cancelProgressTracking();
                // Pauses only when the player reports it can pause; progress tracking is cancelled
                // in either case.
                if (mediaPlayer != null && engine != null && playerControl.canPause()) {
                    playerControl.pause();
                }
            }
        });
    }

    @Override
    public final void loadMedia(String item, String copy, String sourceUrl, String mediaType,
                          boolean shouldAutoStart, float duration, boolean skipLoad) {
        super.loadMedia(item, copy, sourceUrl, mediaType, shouldAutoStart, duration, skipLoad);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With skipLoad set, onStopped is deferred to the next play instead of sent here.
                setCallbacksPending(skipLoad);
                if (!skipLoad) {
                    for (PlaybackListener listener : listeners) {
                        listener.onStopped();
                    }
                }
                itemLoaded = false;
                seeking = false;
                // An unknown duration (-1) marks a live stream; isLive() reports it.
                live = duration == -1;
                contentType = MediaUrlType.inferContentType(sourceUrl);
                // Seconds become milliseconds: 12.5 gives 12500; -1 stays -1.
                durationMs = (duration != -1)? (int)(duration * 1000) : -1;
                // A new item drops the saved audio track choice.
                savedTrack = 0;

                // Without autostart, the item is reloaded paused and the cache entry evicted; with
                // autostart, itemLoaded is reported at once with duration 0.
                if (!shouldAutoStart) {
                    resetState();
                    unloadItem(true);
                    reload(false);
                } else {
                    jsCaller.evaluate("triggerEvent('itemLoaded', '" + getProviderId() + "', 0, 1);");
                }
            }
        });
    }

    @Override
    public final void stop() {
        super.stop();
        mainHandler.post(new Runnable()
        {
            @Override
            public void run() {
                // Evicts the cached item, unlike the unload done by a resume reload in play.
                unloadItem(true);
            }
        });
    }

    @Override
    public final void seek(final float seconds) {
        super.seek(seconds);
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        seekOffset = 0;
                        float targetMs = seconds * 1000f;
                        // Negative targets count back from the window end: -30 seconds with a
                        // rangeDuration of 180000 ms gives 150000 ms.
                        float seekToOffset = (targetMs >= 0) ? targetMs : targetMs + rangeDuration;
                        int position = (int) seekToOffset;
                        seeking = true;
                        cancelProgressTracking();
                        // Playback always resumes after a seek; the seeked event comes from
                        // onPlayerStateChanged at the next READY.
                        mediaPlayer.seekTo(position);
                        mediaPlayer.setPlayWhenReady(true);
                    }
                });
    }

    @Override
    public final boolean setFullscreen(final boolean fullscreen) {
        super.setFullscreen(fullscreen);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FullscreenHandler handler = fullscreenHandler;
                // With no listener registered, nothing happens, yet the method still returns true.
                if (handler.listener != null) {
                    if (fullscreen) handler.listener.onFullscreenRequested();
                    else handler.listener.onFullscreenExitRequested();
                }
            }
        });
        return true;
    }

    @Override
    public final void setQuality(final int qualityIndex) {
        super.setQuality(qualityIndex);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                trackSelector.setTrackIndex(TrackSelector.QUALITY, qualityIndex);
            }
        });
    }

    @Override
    public final void setAudioTrack(final int index) {
        super.setAudioTrack(index);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                trackSelector.setTrackIndex(TrackSelector.AUDIO, index);
                // Recording the URL and index lets applyTrackSelection restore this track while
                // the URL stays the same.
                loadedUrl = getUrl();
                savedTrack = index;
            }
        });
    }

    @Override
    public final void setSubtitlesEnabled(final boolean enabled) {
        super.setSubtitlesEnabled(enabled);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is stored exactly as received; while it is set, applyTrackSelection
                // turns audio off.
                muted = enabled;
                // Recording the current URL sends applyTrackSelection down its same-URL path,
                // which saves or restores savedTrack.
                loadedUrl = getUrl();
                applyTrackSelection();
            }
        });
    }

    @Override
    public final boolean isSourceSupported(MediaSource source) {
        // Any source with a non-null type counts as supported.
        return source.getType() != null;
    }

    @Override
    public final void setSubtitlesTrack(final int index) {
        super.setSubtitlesTrack(index);
        mainHandler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        if (trackSelector != null) {
                            trackSelector.setTrackIndex(TrackSelector.SUBTITLES, index);
                        }

                        // Stored even when no selector exists yet, so attachPlayer can apply it
                        // later.
                        pendingTrack = index;
                    }
                });
    }

    /**
     * Gets the playback position in the loaded content.
     *
     * @return position of the playhead, 0 if no item is loaded
     */
    @Override
    public final synchronized long getPosition() {
        if (mediaPlayer != null) {
            if (timeShifted) {
                // Time-shifted positions are relative to the window end: position 500000, rangeEnd
                // 600000 and seekOffset 0 give -100000.
                return (mediaPlayer.getCurrentPosition() - rangeEnd - seekOffset);
            } else {
                return mediaPlayer.getCurrentPosition();
            }
        }

        return 0;
    }

    /**
     * Gets the duration of the loaded content.
     *
     * @return the duration, or 0 if no item is loaded
     */
    @Override
    public final synchronized long getDuration() {
        if (mediaPlayer != null) {
            if (timeShifted) {
                // Gives the window length as a negative number: bounds 0 to 180000 give -180000.
                return (rangeStart - rangeEnd);
            } else {
                return mediaPlayer.getDuration();
            }
        }
        return 0;
    }

    /**
     * Seeks the mediaPlayer to a position within the content.
     *
     * @param position the position to seek to in ms
     */
    @Override
    public final void seekToPosition(final long position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        } else {
            // Wait until a player is attached before seeking
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(position);
                    } else {
                        mainHandler.postDelayed(this, 200);
                    }
                }
            }, 200);
        }
    }

    //*** Events from the MediaPlayer ***/

    @Override
    public final void addSeekOffset(long offset) {
        // Offsets add up until a seek or resetState zeroes them.
        seekOffset += offset;
    }

    //*** Timeshifting logic ***/

    final void resetState() {
        timeShifted = false;
        unknownDuration = false;
        rangeStart = 0;
        rangeEnd = 0;
        rangeDuration = 0;
        seekOffset = 0;
        // Back to IDLE, so updateTimeShift stays inactive until the player reports a new state.
        playerState = ExoPlayer.STATE_IDLE;

        resumeAfterSeek = false;
        resumeTime = 0;
    }

    final void updateTimeShift() {
        if (playerState == ExoPlayer.STATE_IDLE ||
                playerState == ExoPlayer.STATE_PREPARING) {
            // No item loaded
            return;
        }
        long duration = mediaPlayer.getDuration();
        // Only a stream with unknown duration (-1) can be time-shifted.
        this.unknownDuration = duration == -1;
        long DVR_THRESHOLD_MS = 2 * 60 * 1000; //minimum allowed timeshift reached in 2 minutes
        // Example: a 150000 ms window exceeds the 120000 ms threshold, so an unknown-duration
        // stream becomes time-shifted; a 90000 ms window does not.
        this.timeShifted = unknownDuration && rangeDuration > DVR_THRESHOLD_MS;
    }

    @Override
    public final boolean isLive() {
        return live;
    }

    @Override
    public final int getContentType() {
        return contentType;
    }

    //*** Event listeners ***/

    final synchronized boolean isCallbacksPending() {
        // Synchronized with the setter so player callbacks and handler runnables see the latest
        // flag.
        return callbacksPending;
    }

    final synchronized void setCallbacksPending(boolean skipStopped) {
        callbacksPending = skipStopped;
    }

    private void notifyTracksChanged()
    {
        for (PlaybackListener aListener : listeners) {
            aListener.onTracksChanged();
        }
    }

    @Override
    public final void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                         float pixelWidthHeightRatio) {
        return;
    }

    /**
     * Notifies JavaScript with information about the quality change.
     *
     * @param format      the {@link Format} for the new stream
     * @param triggeredBy the reason for the change
     */
    @Override
    public final void onVideoFormatChanged(Format format, int triggeredBy) {
        // Quality events are sent only when the player has more than one video format.
        boolean hasMultipleVideoFormats = TrackSelector.getVideoFormats(trackSelector.player).length > 1;
        if (hasMultipleVideoFormats) {
            String reason = "";
            // Trigger values 1, 2 and 3 map to the reason strings; any other value sends an empty
            // reason.
            switch (triggeredBy) {
                case 1: reason = "initial choice";
                    break;
                case 2: reason = "api";
                    break;
                case 3: reason = "auto";
                    break;
            }
            // Quality index 0 is the automatic choice, so any other index reports 'manual'.
            boolean isQualityAuto = (trackSelector.selectedIndices[0] == 0);
            QualityLevel found = null;
            // The new format is matched to a quality level by width, height and bitrate together;
            // with no match, no event is sent.
            for (QualityLevel level : trackSelector.qualityLevels) {
                if (level.getWidth() == format.width &&
                        level.getHeight() == format.height &&
                        level.getBitrate() == format.bitrate) {
                    found = level;
                    break;
                }
            }

            if (found != null) {
                jsCaller.evaluate("triggerEvent('visualQuality', '" + getProviderId() +
                        "', " +
                        (isQualityAuto? "'auto'" : "'manual'") +
                        ", " +
                        found.toJson() +
                        ", '" + reason + "'" +
                        ");");
            }
        }
    }

    /**
     * Notification to the user of the error.
     *
     * @param error the error
     */
    @Override
    public final void onPlaybackError(Exception error) {
        String userMessage = null;

        Throwable cause = error;
        // Unwraps ExoPlaybackException layers to reach the cause they carry.
        while (cause.getCause() != null && cause instanceof ExoPlaybackException) {
            cause = cause.getCause();
        }

        // InvalidResponseCodeException is tested before HttpDataSourceException and both before
        // IOException, because each is a subclass of the next.
        if (cause instanceof ExtractorSampleSource.UnrecognizedInputFormatException) {
            userMessage = resources.getString(R.string.jw_error_unrecognized_input_format_exception);
        }
        else if (cause instanceof MediaCodecTrackRenderer.DecoderInitializationException){
            // A decoder error that names its decoder leaves the message null, so the exception's
            // own message is used.
            if (((MediaCodecTrackRenderer.DecoderInitializationException)cause).decoderName == null){
                userMessage = resources.getString(R.string.jw_error_decoder_initialization_exception);
            }
        }
        else if (cause instanceof IllegalArgumentException){
            userMessage = resources.getString(R.string.jw_error_illegal_argument_exception);
        }
        else if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
            userMessage = resources.getString(R.string.jw_error_invalid_response_code_exception);
        }
        else if (cause instanceof HttpDataSource.HttpDataSourceException) {
            userMessage = resources.getString(R.string.jw_error_http_data_source_exception);
        }
        else if (cause instanceof IOException) {
            userMessage = resources.getString(R.string.jw_error_io_exception);
        }
        // Falls back to the original error's message when no localized string was chosen or it is
        // empty.
        if (userMessage == null || userMessage.isEmpty()) {
            userMessage = error.getMessage();
        }
        jsCaller.reportError(getProviderId(), userMessage, error);
        for (PlaybackListener l : listeners) {
            if (l != null) {
                l.onError2(error);
            }
        }
    }

    /**
     * Notification of the playback state.
     *
     * @param playWhenReady true if playback should occur when ready
     * @param playbackState values defined in {@link com.google.android.exoplayer.ExoPlayer}
     */
    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Stored first, so updateTimeShift below sees the new state.
        playerState = playbackState;

        if (playbackState == ExoPlayer.STATE_READY) {
            updateTimeShift();
            // A completed seek refreshes progress once and then reports seeked.
            if (seeking) {
                seeking = false;
                if (mediaPlayer != null) {
                    if (progressReporter == null) {
                        progressReporter = new ProgressReporter(jsCaller, this);
                    }
                    progressReporter.update();
                }
                jsCaller.evaluate("triggerEvent('seeked', '" + getProviderId() + "');");
            }

            if (!itemLoaded) {
                // Example: durationMs 12500 sends 12.5, followed by the player's own duration in
                // seconds; a duration of -1 sends 0.
                float duration = durationMs > 0 ? (durationMs / 1000.0F) : 0.0F;
                jsCaller.evaluate("triggerEvent('itemLoaded', '" + getProviderId() + "', " + duration + ", " + mediaPlayer.getDuration() / 1000.0F + ");");
                itemLoaded = true;
            }

            if (playWhenReady) {
                jsCaller.evaluate("triggerEvent('stateChange', '" + getProviderId() + "', 'states.PLAYING');");
                if (mediaPlayer != null) {
                    if (progressReporter == null) {
                        progressReporter = new ProgressReporter(jsCaller, this);
                    }
                    progressReporter.start();
                }
                notifyTracksChanged();

                TrackSelector selector = trackSelector;
                PlayerWrapper player = mediaPlayer;
                // Points the selector at the current player before reading formats from it.
                selector.player = player;
                // Read the available formats once, as soon as the player reports any
                if (!selector.formatsLoaded) {
                    MediaFormat[] videoFormats = TrackSelector.getVideoFormats(player);
                    MediaFormat[] audioFormats = TrackSelector.getAudioFormats(player);
                    MediaFormat[] subtitleFormats = TrackSelector.getSubtitleFormats(player);
                    // formatsLoaded is set only when video or audio formats were found, so a READY
                    // with none tries again next time.
                    if (videoFormats.length > 0 || audioFormats.length > 0) {
                        selector.setVideoFormats(videoFormats);
                        selector.setAudioFormats(audioFormats);
                        selector.setSubtitleFormats(subtitleFormats);
                        selector.formatsLoaded = true;
                    }
                }
            }
        }  else if (playbackState == ExoPlayer.STATE_BUFFERING && !stalled && !bufferingStarted &&
                !isCallbacksPending()) {
            // First buffering with no stall or buffering flag set is reported to JavaScript.
            cancelProgressTracking();
            jsCaller.evaluate("triggerEvent('stateChange', '" + getProviderId() +
                    "', 'states.BUFFERING');");
        } else if (playbackState == ExoPlayer.STATE_BUFFERING && !isCallbacksPending()) {
            // Otherwise the flags are cleared silently, so the next buffering is reported again.
            cancelProgressTracking();
            stalled = false;
            bufferingStarted = false;
        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            // On end, tracking and state reporting stop; without a playlist the item completes,
            // with one the playlist advances.
            cancelProgressTracking();
            stopStateReporter();
            if (playlistController == null) {
                onPlaybackComplete();
            } else {
                PlaylistController controller = playlistController;
                controller.handler.post(new PlaylistController$1(controller));
                if (controller.state != null) {
                    // When the state has no next entry after advancing, the playlist listener is
                    // told it completed.
                    controller.state.advance();
                    if (!controller.state.hasNext()) {
                        controller.listener.onPlaylistComplete();
                    }
                }
            }
        }
    }

    /**
     * Sends the COMPLETE state to JavaScript.
     */
    @Override
    public final void onPlaybackComplete() {
        jsCaller.evaluate("triggerEvent('stateChange', '" + getProviderId() +
                "', 'states.COMPLETE');");
    }

    @Override
    public final void onDroppedFrames(int count) {
        return; //Handled by MetadataReporter
    }

    @Override
    public final void onCues(final List<Cue> cues, boolean onlyFromMediaPlayer) {
        if (!onlyFromMediaPlayer) {
            TrackSelector selector = trackSelector;
            // Cues are applied with the current subtitle selection only when the selector has not
            // loaded cues and this batch is non-empty.
            if (!selector.cuesLoaded && cues.size() > 0)
            {
                selector.applyCues(selector.subtitleFormats, selector.selectedIndices[TrackSelector.SUBTITLES]);
            }
        }
    }

    /**
     Not implemented
     */
    @Override
    public final void onLoadCompleted(int sourceId, long bytesLoaded, long mediaStartTimeMs) {}
    @Override
    public final void onLoadStarted(int sourceId, int formatType, long mediaStartTimeMs,
                                    long mediaEndTimeMs) {}
    @Override
    public final void onAudioSessionId(int sessionId) {}
    @Override
    public final void onAudioFormatChanged(Format format, int triggeredBy) {}
    @Override
    public final void onDecoderInitialized(String decoderName) {}
    @Override
    public final void onTimeRange(final TimeRange timeRange) {
        // Runs one second later on the main handler.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long[] bounds = new long[2];
                timeRange.getCurrentBoundsMs(bounds);
                rangeStart = bounds[0];
                rangeEnd = bounds[1];
                // Example: bounds 60000 and 240000 give rangeStart 60000, rangeEnd 240000 and
                // rangeDuration 180000, which updateTimeShift then checks.
                rangeDuration = bounds[1] - bounds[0];
                updateTimeShift();
            }
        }, 1000);
    }
}
