// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.media.ads.AdSource (not on Maven
// Central): which ad client serves an ad.
package com.longtailvideo.jwplayer.media.ads;

public enum AdSource {
    VAST,
    IMA
}
