// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.configuration.PlayerConfig and
// its Builder (not on Maven Central): holds what a player is set up with, so it can be read back.
package com.longtailvideo.jwplayer.configuration;

import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * Holds only a playlist, advertising and a skin. The SDK's builder has many more settings, such as
 * a single file or autostart.
 */
public class PlayerConfig {

    private final List<PlaylistItem> playlist;
    private final AdvertisingBase advertising;
    private final Skin skin;

    private PlayerConfig(Builder builder) {
        playlist = builder.playlist;
        advertising = builder.advertising;
        skin = builder.skin;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public AdvertisingBase getAdvertising() {
        return advertising;
    }

    public Skin getSkin() {
        return skin;
    }

    public static class Builder {

        private List<PlaylistItem> playlist;
        private AdvertisingBase advertising;
        private Skin skin;

        public Builder playlist(List<PlaylistItem> playlist) {
            this.playlist = playlist;
            return this;
        }

        public Builder advertising(AdvertisingBase advertising) {
            this.advertising = advertising;
            return this;
        }

        public Builder skin(Skin skin) {
            this.skin = skin;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
