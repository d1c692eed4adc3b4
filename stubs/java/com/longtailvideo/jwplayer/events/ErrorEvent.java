// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.events.ErrorEvent (not on Maven
// Central): the error a player reports to its OnErrorListenerV2 listeners.
package com.longtailvideo.jwplayer.events;

public class ErrorEvent {

    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
