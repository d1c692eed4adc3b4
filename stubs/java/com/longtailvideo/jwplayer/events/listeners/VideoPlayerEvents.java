// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents
// (not on Maven Central): the player event listeners the app implements.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.ErrorEvent;

public interface VideoPlayerEvents {

    /**
     * This stub declares only these four. The SDK has many more player event listeners.
     */
    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    interface OnErrorListenerV2 {
        void onError(ErrorEvent errorEvent);
    }

    interface OnDisplayClickListener {
        void onDisplayClick();
    }

    interface OnCompleteListener {
        void onComplete();
    }
}
