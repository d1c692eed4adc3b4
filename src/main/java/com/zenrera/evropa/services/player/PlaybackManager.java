/*
 * Holds the playback state and audio-event handling shared by the player managers, and gives
 * static entry points that pass telephony, audio-focus, bitrate and volume events to the radio
 * manager. Each static forwarder first checks isCurrentPlaybackRadio(), and currentPlaybackType()
 * returns the radio type, so those events always reach RadioPlaybackManager.sharedManager().
 * Instances keep a StreamPlayer in m_player, react to its callbacks and record progress in
 * m_state. Every state change that goes through changedState() is reported to one listener held in
 * a static field, so all managers report to the same listener.
 */
package com.zenrera.evropa.services.player;

import android.media.AudioManager;

public class PlaybackManager implements StreamPlayer.StreamPlayerListener {

    /**
     * Shared playback states. The managers write m_state and callers read it through currentState().
     */
    public enum PlaybackState {
        PLAYBACK_STATE_IDDLE,
        PLAYBACK_STATE_CONNECTING,
        PLAYBACK_STATE_PLAYING,
        PLAYBACK_STATE_PAUSED,
        /**
         * Set when a playing stream is paused by a transient focus loss, a ringing call or
         * deactivation; the next focus gain or resume moves it back to PLAYING.
         */
        PLAYBACK_STATE_INTERRUPTED_PLAYING
    };

    /**
     * changedState() calls playbackStateChanged(), while the radio manager's player callbacks call
     * the connecting, connected, error and finished methods instead of it.
     */
    public interface PlaybackListener {
        void playbackStateChanged();

        void playbackConnecting();

        void playbackConnected();

        void playbackError();

        void playbackFinished();

        void playbackTrackChanged();
    }

    /**
     * setCurrentPlaybackType() compares its argument only with PLAYBACK_TYPE_RADIO; any other
     * value, including PLAYBACK_TYPE_COLLECTION, deactivates the radio manager.
     */
    public static final int PLAYBACK_TYPE_RADIO = 1001;
    public static final int PLAYBACK_TYPE_COLLECTION = 1002;

    /**
     * Static and shared by every manager instance; setPlaybackListener() replaces it, and null
     * disables notifications, since each notifier checks for null.
     */
    protected static PlaybackListener s_sharedPlaybackListener;
    protected boolean m_active = false;
    /**
     * Written by the radio manager's setActive(): true means deactivation paused a playing stream,
     * so the next activation should resume it.
     */
    protected boolean m_interruptedWhilePlaying;

    /**
     * Null when no stream is loaded; every use in these managers checks for null first.
     */
    protected StreamPlayer m_player;

    protected PlaybackState m_state = PlaybackState.PLAYBACK_STATE_IDDLE;

    // ================================================================================================

    public static int currentPlaybackType() {
        // A constant, so isCurrentPlaybackRadio() is true and isCurrentPlaybackCollection() is
        // false on every call.
        return PLAYBACK_TYPE_RADIO;
    }

    public static void setCurrentPlaybackType(int playbackType) {
        // Stores no type; it only activates the radio manager for PLAYBACK_TYPE_RADIO and
        // deactivates it for any other value.
        RadioPlaybackManager.sharedManager().setActive(playbackType == PLAYBACK_TYPE_RADIO);
    }

    public static boolean isCurrentPlaybackRadio() {
        return currentPlaybackType() == PLAYBACK_TYPE_RADIO;
    }

    public static boolean isCurrentPlaybackCollection() {
        return currentPlaybackType() == PLAYBACK_TYPE_COLLECTION;
    }

    public static void setPlaybackListener(PlaybackListener playbackListener) {
        s_sharedPlaybackListener = playbackListener;
    }

    // ================================================================================================

    public static void telephonyManagerCallStateRinging() {
        if (isCurrentPlaybackRadio()) {
            RadioPlaybackManager.sharedManager().callStateRinging();
        }
    }

    public static void telephonyManagerCallStateIddle() {
        if (isCurrentPlaybackRadio()) {
            RadioPlaybackManager.sharedManager().callStateIddle();
        }
    }

    public static void audioFocusChanged(int focusChange) {
        if (isCurrentPlaybackRadio()) {
            RadioPlaybackManager.sharedManager().handleAudioFocusChange(focusChange);
        }
    }

    public void setActive(boolean active) {

    }

    public static void bitrateChanged() {
        if (isCurrentPlaybackRadio()) {
            RadioPlaybackManager.sharedManager().handleBitrateChanged();
        }
    }

    public static void volumeChanged() {
        // Unlike the other forwarders, this skips the playback-type check.
        RadioPlaybackManager.sharedManager().handleVolumeChanged();
    }

    public static PlaybackState getCurrentState() {
        if (isCurrentPlaybackRadio()) {
            return RadioPlaybackManager.sharedManager().currentState();
        }

        // Only reached when the current type is not radio.
        return PlaybackState.PLAYBACK_STATE_IDDLE;
    }

    public static PlaybackState getRadioPlaybackCurrentState() {
        return RadioPlaybackManager.sharedManager().currentState();
    }

    // ================================================================================================

    public void stop() {
    }

    public boolean isActive() {
        return false;
    }

    public boolean isPlaying() {
        return false;
    }

    public boolean isValidPlaying() {
        return false;
    }

    public void callStateRinging() {}

    public void callStateIddle() {}

    /**
     * Only the four listed focus codes are handled; any other value leaves player and state
     * unchanged.
     */
    public void handleAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                // A permanent loss releases the player through stop(); the base stop() does
                // nothing, so this only has effect in a subclass that overrides it.
                stop();
                break;
            case  AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (m_player != null && m_player.isPlaying()) {
                    m_player.pause();
                    // Marks the pause as focus-driven so that a later AUDIOFOCUS_GAIN knows to
                    // restore PLAYING.
                    m_state = PlaybackState.PLAYBACK_STATE_INTERRUPTED_PLAYING;
                    changedState();
                }

                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (m_player != null) {
                    // play() and updateVolume() run on every gain, also after a duck that never
                    // paused; only the state change is limited to an interrupted stream.
                    m_player.play();
                    m_player.updateVolume();
                    if (m_state == PlaybackState.PLAYBACK_STATE_INTERRUPTED_PLAYING) {
                        m_state = PlaybackState.PLAYBACK_STATE_PLAYING;
                        changedState();
                    }
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // duck: lower the volume while another app holds focus
                if (m_player != null && m_player.isPlaying()) {
                    // Sets both channels to 0.1 without touching m_state, so listeners are not
                    // told about the duck.
                    m_player.setVolume(0.1f, 0.1f);
                }

                break;
        }
    }

    public StreamPlayer getPlayer() {
        return m_player;
    }

    public void handleBitrateChanged() {

    }

    public void handleVolumeChanged() {

    }

    public PlaybackState currentState() {
        return m_state;
    }

    protected void changedState() {
        // Listeners learn only that the state changed and read it back through getCurrentState()
        // or currentState().
        if (s_sharedPlaybackListener != null) {
            s_sharedPlaybackListener.playbackStateChanged();
        }
    }

    // ================================================================================================


    @Override
    public void onPlayerConnecting() {

    }


    /**
     * The base class leaves these player callbacks empty; RadioPlaybackManager overrides all but
     * onPlayerCompleted().
     */
    @Override
    public void onPlayerConnected() {

    }

    @Override
    public void onPlayerError() {

    }

    // ================================================================================================

    @Override
    public void onPlayerFinished() {

    }

    @Override
    public void onPlayerCompleted() {

    }
}
