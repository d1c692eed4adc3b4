/*
 * Drives radio streams through a single lazily created instance. play() replaces any current
 * StreamPlayer with a new one, registers this manager as its listener and starts it; the player's
 * callbacks then move m_state through CONNECTING, PLAYING or IDDLE and notify the shared listener.
 * Activation, calls and focus changes pause a playing stream into INTERRUPTED_PLAYING and later
 * resume it, or stop it when nothing is playing.
 */
package com.zenrera.evropa.services.player;

import java.util.ArrayList;

public class RadioPlaybackManager extends PlaybackManager {
    private static final String LOG_TAG = "RADIO_PLAYBACK";
    private static RadioPlaybackManager s_sharedRadioPlaybackManager;

    private boolean m_shouldPlay = false;

    public static RadioPlaybackManager sharedManager() {
        // Created on first use; every later call returns the same instance, so all callers share
        // one player and one state.
        if (s_sharedRadioPlaybackManager == null) {
            s_sharedRadioPlaybackManager = new RadioPlaybackManager();
        }
        return s_sharedRadioPlaybackManager;
    }

    // ================================

    public void play(String streamUrl) {

        // Detaches and releases the previous player first, so its late callbacks cannot overwrite
        // the state of the new stream.
        stop();

        int playerType;

        if (streamUrl.contains("http://live.stream-cdn.example/radio/audio_main.sdp/playlist.m3u8")) {
            playerType = 2;
        } else if (streamUrl.contains("http://live.stream-cdn.example/radio/audio_main.sdp/playlist.m3u8")) {
            playerType = 1;
        } else {
            playerType = 3;
        }

        // The listener is set before start() so the player's connecting and connected callbacks
        // reach this manager.
        m_player = new StreamPlayer(playerType, false);
        m_player.setPlayerListener(this);
        m_player.start(streamUrl);
    }

    public void play(ArrayList<String> streamUrls) {

        stop();

        // Every list of URLs uses player type 1, with no check on the addresses.
        m_player = new StreamPlayer(1, false);
        m_player.setPlayerListener(this);
        m_player.start(streamUrls);
    }

    private void pause() {
        if (m_player != null) {
            m_player.pause();
            // The state is set even when the player was not playing, so callers check isPlaying()
            // first.
            m_state = PlaybackState.PLAYBACK_STATE_INTERRUPTED_PLAYING;
            changedState();
        }
    }

    /**
     * An interrupted stream is playing again; one still connecting keeps its state until the
     * player reports it connected.
     */
    private void resume() {
        if (m_player != null) {
            m_player.play();
            if (m_state == PlaybackState.PLAYBACK_STATE_INTERRUPTED_PLAYING) {
                m_state = PlaybackState.PLAYBACK_STATE_PLAYING;
                changedState();
            }
        }
    }

    @Override
    public void stop() {
        if (m_player != null) {
            // Removing the listener before stopping keeps any callback from the stopped player
            // from reaching this manager.
            m_player.setPlayerListener(null);
            m_player.stop();
            m_player = null;

            // No listener is told about this reset, and with no player the state is left as it
            // was.
            m_state = PlaybackState.PLAYBACK_STATE_IDDLE;
        }
    }

    @Override
    public void setActive(boolean active) {
        // Calls with the current value change nothing. Example: while playing, setActive(false)
        // sets the flag and pauses into INTERRUPTED_PLAYING; setActive(true) then resumes to
        // PLAYING and clears the flag.
        if(active) {
            if(m_active != active) {
                m_active = active;
                if(m_interruptedWhilePlaying) {
                    resume();
                    m_interruptedWhilePlaying = false;
                }
            }
        } else {
            if(m_active != active) {
                m_active = active;
                m_interruptedWhilePlaying = isPlaying();
                if (m_interruptedWhilePlaying) {
                    pause();
                } else {
                    // Records whether a stopped, non-playing player existed before stop() clears
                    // m_player.
                    m_shouldPlay = m_player != null;
                    stop();
                }
            }
        }
    }

    @Override
    public boolean isActive() {
        return m_active;
    }

    @Override
    public boolean isPlaying() {
        return m_player != null ? m_player.isPlaying() : false;
    }

    @Override
    public boolean isValidPlaying() {
        return m_player != null ? m_player.isPlayingValid() : false;
    }

    @Override
    public void callStateRinging() {
        // A ringing call pauses a playing stream so callStateIddle() can resume it; a player that
        // is connecting or not playing is stopped instead.
        if (m_player != null) {
            if (isPlaying()) {
                pause();
            } else {
                stop();
            }
        }
    }

    @Override
    public void callStateIddle() {
        // Calls play() on any existing player, but m_state only returns to PLAYING when it was
        // INTERRUPTED_PLAYING.
        resume();
    }

    @Override
    public void handleBitrateChanged() {
    }

    @Override
    public void handleVolumeChanged() {
        if (m_player != null) {
            m_player.updateVolume();
        }
    }

    // ================================

    @Override
    public void onPlayerConnecting() {
        // Player callbacks set the state directly and call the matching listener method instead of
        // changedState().
        m_state = PlaybackState.PLAYBACK_STATE_CONNECTING;
        if (s_sharedPlaybackListener != null) {
            s_sharedPlaybackListener.playbackConnecting();
        }
    }

    @Override
    public void onPlayerConnected() {
        m_state = PlaybackState.PLAYBACK_STATE_PLAYING;
        if (s_sharedPlaybackListener != null) {
            s_sharedPlaybackListener.playbackConnected();
        }
    }

    @Override
    public void onPlayerError() {
        m_state = PlaybackState.PLAYBACK_STATE_IDDLE;
        if (s_sharedPlaybackListener != null) {
            s_sharedPlaybackListener.playbackError();
        }
    }

    @Override
    public void onPlayerFinished() {

        // The state is left as it was, so listeners that need it must read currentState()
        // themselves.
        if (s_sharedPlaybackListener != null) {
            s_sharedPlaybackListener.playbackFinished();
        }
    }
}
