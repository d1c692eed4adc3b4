// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.configuration.Skin (not on Maven
// Central): the player skin named in a PlayerConfig.
package com.longtailvideo.jwplayer.configuration;

/**
 * Only GLOW exists here. The SDK offers more skins.
 */
public enum Skin {
    GLOW
}
