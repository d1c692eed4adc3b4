// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.JWPlayerView (not on Maven
// Central). A plain player: a view that plays nothing, keeps what it was asked (config, controls,
// mute, fullscreen, playing) so it can be read back, and tells its listeners of the events it
// makes itself (before-play on play, fullscreen changes, a tap on the picture). A listener added
// again is kept once, in the order it was first added.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class JWPlayerView extends FrameLayout {

    private final Set<AdvertisingEvents.OnBeforePlayListener> beforePlayListeners = new LinkedHashSet<>();
    private final Set<VideoPlayerEvents.OnCompleteListener> completeListeners = new LinkedHashSet<>();
    private final Set<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new LinkedHashSet<>();
    private final Set<VideoPlayerEvents.OnDisplayClickListener> displayClickListeners = new LinkedHashSet<>();
    /**
     * Complete and error listeners are only stored, because nothing plays here. The SDK calls them
     * at the end of content and on playback errors.
     */
    private final Set<VideoPlayerEvents.OnErrorListenerV2> errorListeners = new LinkedHashSet<>();

    private PlayerConfig config;
    private boolean controls = true;
    private boolean mute;
    private boolean fullscreen;
    private boolean playing;
    // before-play is told once per setup, before the first play of the set-up item
    private boolean started;

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> displayClick());
    }

    public JWPlayerView(Context context, PlayerConfig config) {
        super(context);
        setOnClickListener(v -> displayClick());
        setup(config);
    }

    private void displayClick() {
        for (VideoPlayerEvents.OnDisplayClickListener listener : new ArrayList<>(displayClickListeners)) {
            listener.onDisplayClick();
        }
    }

    public void setup(PlayerConfig config) {
        this.config = config;
        playing = false;
        started = false;
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public void play() {
        if (!started) {
            started = true;
            for (AdvertisingEvents.OnBeforePlayListener listener : new ArrayList<>(beforePlayListeners)) {
                listener.onBeforePlay();
            }
        }
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void onResume() {
        // nothing is held back on pause, so there is nothing to restore: playback starts again on play()
    }

    public void onPause() {
        playing = false;
    }

    public void onDestroy() {
        playing = false;
        config = null;
        beforePlayListeners.clear();
        completeListeners.clear();
        fullscreenListeners.clear();
        displayClickListeners.clear();
        errorListeners.clear();
    }

    public void setControls(boolean controls) {
        this.controls = controls;
    }

    public boolean getControls() {
        return controls;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public boolean getMute() {
        return mute;
    }

    /**
     * allowRotation is ignored here. The SDK uses it to let the screen turn when fullscreen
     * changes.
     */
    public void setFullscreen(boolean state, boolean allowRotation) {
        if (fullscreen == state) {
            return;
        }
        fullscreen = state;
        for (VideoPlayerEvents.OnFullscreenListener listener : new ArrayList<>(fullscreenListeners)) {
            listener.onFullscreen(state);
        }
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void addOnBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener) {
        beforePlayListeners.add(listener);
    }

    public boolean removeOnBeforePlayListener(AdvertisingEvents.OnBeforePlayListener listener) {
        return beforePlayListeners.remove(listener);
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        completeListeners.add(listener);
    }

    public boolean removeOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
        return completeListeners.remove(listener);
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        fullscreenListeners.add(listener);
    }

    public boolean removeOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        return fullscreenListeners.remove(listener);
    }

    public void addOnDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        displayClickListeners.add(listener);
    }

    public boolean removeOnDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        return displayClickListeners.remove(listener);
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListenerV2 listener) {
        errorListeners.add(listener);
    }

    public boolean removeOnErrorListener(VideoPlayerEvents.OnErrorListenerV2 listener) {
        return errorListeners.remove(listener);
    }
}
