/*
 * Reports content playback progress to the IMA SDK from whichever MediaPlayer the holder currently
 * returns. VIDEO_TIME_NOT_READY is reported while an ad is playing, when there is no player, or
 * when the position is -1.
 */
package com.longtailvideo.jwplayer.ads;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.longtailvideo.jwplayer.playback.MediaHolder;
import com.longtailvideo.jwplayer.playback.MediaPlayer;

public final class ContentProgressAdapter implements ContentProgressProvider {
    /**
     * Assigned from outside; while it is null, the ad-playing check is skipped.
     */
    public AdPlayer state;
    private MediaHolder playerProvider;

    public ContentProgressAdapter(MediaHolder playerProvider) {
        this.playerProvider = playerProvider;
    }

    @Override
    public final VideoProgressUpdate getContentProgress() {
        MediaPlayer player = playerProvider.getMediaPlayer();
        // && binds tighter than ||, so the ad flag is read only when state is non-null.
        if (state != null && state.isPlayingAd ||
            player == null ||
            player.getCurrentPosition() == -1) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }

        return new VideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
    }
}
