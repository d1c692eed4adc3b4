// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.media.ads.AdType (not on Maven
// Central): whether an ad break interrupts the content or is shown over it.
package com.longtailvideo.jwplayer.media.ads;

public enum AdType {
    LINEAR,
    NONLINEAR
}
