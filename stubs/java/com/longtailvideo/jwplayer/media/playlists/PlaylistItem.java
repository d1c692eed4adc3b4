// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.media.playlists.PlaylistItem (not
// on Maven Central): one media file of a playlist with its ad breaks.
package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.ads.AdBreak;

import java.util.List;

public class PlaylistItem {

    private final String file;
    private List<AdBreak> adSchedule;

    public PlaylistItem(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public List<AdBreak> getAdSchedule() {
        return adSchedule;
    }

    public void setAdSchedule(List<AdBreak> adSchedule) {
        this.adSchedule = adSchedule;
    }
}
