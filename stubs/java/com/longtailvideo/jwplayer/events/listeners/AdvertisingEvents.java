// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents
// (not on Maven Central): the advertising event listener the app implements.
package com.longtailvideo.jwplayer.events.listeners;

public interface AdvertisingEvents {

    /**
     * Only before-play exists here. The SDK declares many more ad listeners.
     */
    interface OnBeforePlayListener {
        void onBeforePlay();
    }
}
