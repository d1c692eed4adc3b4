package com.longtailvideo.jwplayer.core.bridge;

import android.webkit.JavascriptInterface;

/**
 * Manages the javascript interface that supports communication between the library and its
 * containing JavaScript.
 */
public final class PlayerJsInterface {

    /**
     * Index into delegates for the controller that receives every call. Calls fail if it is out of
     * range.
     */
    public int currentIndex = 0;
    public BasePlaybackController[] delegates;

    public PlayerJsInterface(BasePlaybackController... controllers) {
        delegates = controllers;
    }

    public final int getDelegateCount() {
        return (delegates == null) ? 0 : delegates.length;
    }

    public final boolean isReady() {
        // Ready only when the second delegate (index 1) is active.
        return currentIndex == 1;
    }

    //*** Instance methods ***/

    /**
     Reports the provider ID of the current delegate.
     */
    @JavascriptInterface
    public final String getProviderId() {
        return delegates[currentIndex].getProviderId();
    }

    @JavascriptInterface
    public final void setProviderId(String id) {
        delegates[currentIndex].setProviderId(id);
    }

    /**
     * Starts playing the content.
     */
    @JavascriptInterface
    public final void play() {
        delegates[currentIndex].play();
    }

    @JavascriptInterface
    public final void attachMedia() {
    }

    @JavascriptInterface
    public final void attachMedia(String url) {
    }

    @JavascriptInterface
    public final void detachMedia() {
    }

    /**
     * Loads a media item.
     */
    @JavascriptInterface
    public final void load(String sourceId, String mediaUrl, String copy,
        String mediaType, boolean startPlaying, float duration, final boolean skipStopped) {
        delegates[currentIndex].loadMedia(sourceId, mediaUrl, copy, mediaType, startPlaying, duration, skipStopped);
    }

    /**
     * Pauses the content.
     */
    @JavascriptInterface
    public final void pause() {
        delegates[currentIndex].pause();
    }

    /**
     * Stops the content.
     */
    @JavascriptInterface
    public final void stop() {
        delegates[currentIndex].stop();
    }

    /**
     * Seeks the content to the provided time.
     */
    @JavascriptInterface
    public final void seek(float seconds) {
        delegates[currentIndex].seek(seconds);
    }

    @JavascriptInterface
    public final void mute(boolean muted) {
        // This passes its flag to setSubtitlesEnabled, where it is stored as muted.
        delegates[currentIndex].setSubtitlesEnabled(muted);
    }

    /**
     * Enters or exits fullscreen mode.
     */
    @JavascriptInterface
    public final boolean setFullscreen(boolean fullscreen) {
        return delegates[currentIndex].setFullscreen(fullscreen);
    }

    /**
     * Sets the quality to the specified index.
     */
    @JavascriptInterface
    public final void setCurrentQuality(int index) {
        delegates[currentIndex].setQuality(index);
    }

    /**
     * Indicates which media features we are able to support.
     *
     * @param feature the native media feature that needs to be queried
     * @return whether the feature is supported
     */
    @JavascriptInterface
    public final boolean supports(String feature) {
        return delegates[currentIndex].supports(feature);
    }

    /**
     Returns an empty list of quality levels.
     */
    @JavascriptInterface
    public final String getQualityLevels() {
        // Quality levels are not read from the delegate; JavaScript always gets an empty JSON
        // array.
        return "[]";
    }

    //*** Properties ***/

    /**
     Always false.
     */
    @JavascriptInterface
    public final boolean isAudioFile() {
        return false;
    }

    @JavascriptInterface
    public final int getCurrentAudioTrack() {
        return delegates[currentIndex].getCurrentAudioTrack();
    }

    @JavascriptInterface
    public final void setCurrentAudioTrack(int index) {
        delegates[currentIndex].setAudioTrack(index);
    }

    @JavascriptInterface
    public final String getAudioTracks() {
        return delegates[currentIndex].getAudioTracks();
    }

    @JavascriptInterface
    public final void setSubtitlesTrack(int index) {
        delegates[currentIndex].setSubtitlesTrack(index);
    }
}
