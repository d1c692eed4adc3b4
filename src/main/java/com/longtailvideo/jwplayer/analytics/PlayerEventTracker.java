/*
 * Translates player, setup, ad, lifecycle and playlist callbacks into analytics for an
 * AnalyticsSession. A raw-ttff timer runs from onStopped to the first onTracksChanged; time
 * recorded by the ima-ttff-exclusion timer around ads is subtracted, and the result is sent once
 * as an ss event. Setup is timed with the se timer. Errors are mapped to numeric codes and sent as
 * spe or sse events, pause time is added to every stored timer, and onWebViewReady flushes events
 * queued before the WebView existed.
 */
package com.longtailvideo.jwplayer.analytics;

import android.os.SystemClock;
import android.webkit.WebView;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.ParserException;
import com.google.android.exoplayer.upstream.HttpDataSource;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.ads.AdEventListener;
import com.longtailvideo.jwplayer.core.LifecycleHandler;
import com.longtailvideo.jwplayer.core.bridge.PlaybackController;
import com.longtailvideo.jwplayer.core.media.MediaPlayerController;
import com.longtailvideo.jwplayer.core.setup.SetupError;
import com.longtailvideo.jwplayer.core.setup.SetupHandler;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.io.IOException;
import java.util.Map;

public final class PlayerEventTracker implements JWPlayerView.WebViewListener, PlaybackController.PlaybackListener,
        SetupHandler.SetupErrorListener, MediaPlayerController.MediaPlayerListener,
        LifecycleHandler.LifecycleListener, AdEventListener, VideoPlayerEvents.OnPlaylistItemListener,
        VideoPlayerEvents.OnSetupErrorListener {
    public AnalyticsSession session;
    /**
     * Set once the ss event has been sent; onStopped clears it so the next first frame is measured
     * again.
     */
    private boolean ttffRecorded;
    /**
     * Elapsed-realtime timestamp of the latest onPause; zero until the first pause.
     */
    private long pauseStart;

    public PlayerEventTracker(AnalyticsSession session) {
        this.session = session;
    }

    @Override
    public final void onStopped() {
        this.ttffRecorded = false;
        this.session.startTimer("raw-ttff");
        // Drops the exclusion interval of the previous playback so it is not subtracted again.
        this.session.timedEvents.remove("ima-ttff-exclusion");
    }

    @Override
    public final void onTracksChanged() {
        long durationExclusion = 0;
        if (!this.ttffRecorded) {
            this.session.stopTimer("raw-ttff");
            TimedEvent rawTtff = this.session.getTimedEvent("raw-ttff");
            TimedEvent imaTtff = this.session.getTimedEvent("ima-ttff-exclusion");
            // Time spent in the excluded interval is subtracted from the time to first frame.
            if (imaTtff != null) {
                // Example: a raw-ttff of 3000 ms, with an exclusion of 1200 ms duration and 300 ms
                // paused, sends 3000 - 1500 = 1500 ms.
                durationExclusion = imaTtff.durationMs + imaTtff.pausedMs;
            }
            TimedEvent ss = new TimedEvent("ss");
            // A missing raw-ttff timer counts as 0 ms; ss is built fresh and sent directly, never
            // stored in timedEvents.
            ss.setDuration((rawTtff != null ? rawTtff.durationMs : 0) - durationExclusion);
            this.session.sendTimedEvent(ss);
            this.ttffRecorded = true;
        }
    }

    @Override
    public final void onError2(Exception e) {
        int exceptionCode;
        Throwable throwable = e;
        // For an ExoPlaybackException the wrapped cause decides the code; any other exception is
        // classified as itself.
        Throwable cause = e instanceof ExoPlaybackException ? e.getCause() : e;
        String message = e.getMessage();
        // Walks down the cause chain until a non-null message is found, so the text may come from
        // a deeper exception than the one classified.
        while (message == null && throwable.getCause() != null) {
            throwable = throwable.getCause();
            message = throwable.getMessage();
        }
        // The first matching test wins, so the specific exception types are checked before
        // IOException; anything unmatched, including a null cause, gets -1.
        if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
            exceptionCode = 100;
        } else if (cause instanceof ParserException) {
            exceptionCode = 105;
        } else if (cause instanceof IOException) {
            exceptionCode = 106;
        } else if (cause instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            exceptionCode = 107;
        } else if (cause instanceof IllegalArgumentException) {
            exceptionCode = 108;
        } else {
            exceptionCode = -1;
        }
        this.session.sendError("spe", exceptionCode, message);
    }

    @Override
    public final void onSetupStart() {
        this.session.startTimer("se");
    }

    @Override
    public final void onPause() {
        this.pauseStart = SystemClock.elapsedRealtime();
    }

    @Override
    public final void onResume() {
        // Every stored timer, running or already ended, gets the pause length added to pausedMs;
        // this only shortens timers ended later, because end subtracts pausedMs at that moment.
        if (this.pauseStart > 0) {
            long pauseEnd = SystemClock.elapsedRealtime();
            long pauseTime = pauseEnd - this.pauseStart;
            for (Map.Entry<String, TimedEvent> event : this.session.timedEvents.entrySet()) {
                TimedEvent timedEvent = event.getValue();
                timedEvent.pausedMs += pauseTime;
            }
        }
    }

    @Override
    public final void onAdStarted() {
        // Ad time is excluded only while the first frame is still pending; once ttffRecorded is
        // set, ads are ignored.
        if (!this.ttffRecorded) {
            this.session.startTimer("ima-ttff-exclusion");
        }
    }

    @Override
    public final void onAdCompleted() {
        if (!this.ttffRecorded) {
            this.session.stopTimer("ima-ttff-exclusion");
        }
    }

    @Override
    public final void onWebViewReady(WebView webView) {
        EventDispatcher dispatcher = this.session.dispatcher;
        // webView is assigned before the lock is taken; the queued events are then dispatched in
        // order and cleared under the same lock sendEvent uses.
        dispatcher.webView = webView;
        synchronized (dispatcher) {
            for (AnalyticsEvent event : dispatcher.pendingEvents) {
                dispatcher.dispatch(event);
            }
            dispatcher.pendingEvents.clear();
        }
    }

    @Override
    public final void onSetupComplete() {
        this.session.stopTimer("se");
    }

    @Override
    public final void onSetupType(byte cd) {
        // Without a stored se timer the setup type is dropped; the byte maps 0 to "0", 2 to "1", 3
        // to "3", 4 to "2" and 5 to "4", and 1 or any other value adds nothing.
        TimedEvent se = this.session.getTimedEvent("se");
        if (se != null) {
            switch (cd) {
                case 0:
                    se.addParam("ut", "0");
                    return;
                case 2:
                    se.addParam("ut", "1");
                    return;
                case 3:
                    se.addParam("ut", "3");
                    return;
                case 4:
                    se.addParam("ut", "2");
                    return;
                case 5:
                    se.addParam("ut", "4");
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void onSetupFailed(SetupError e) {
        // SetupError codes 1 to 5 become 100 to 104 and any other code stays -1; the empty message
        // means no sem parameter is added.
        int errorCode = -1;
        switch (e.code) {
            case 1:
                errorCode = 100;
                break;
            case 2:
                errorCode = 101;
                break;
            case 3:
                errorCode = 102;
                break;
            case 4:
                errorCode = 103;
                break;
            case 5:
                errorCode = 104;
                break;
        }
        this.session.sendError("sse", errorCode, "");
    }

    @Override
    public final void onSetupError(String message) {
        // Errors reported only as text use the fixed code 300.
        this.session.sendError("sse", 300, message);
    }

    @Override
    public final void onPlaylistItem(int index, PlaylistItem item) {
        // The media id becomes the session id attached to every later event; a null or empty id
        // stops the id parameter being added.
        this.session.sessionId = item.getMediaId();
    }
}
