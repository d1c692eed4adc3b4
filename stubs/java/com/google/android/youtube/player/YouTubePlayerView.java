// Stand-in for the YouTube player API's com.google.android.youtube.player.YouTubePlayerView (not on
// Maven Central). A plain player: a view that plays nothing and keeps what it was asked. initialize
// reports to the listener on the main thread, as the real one does once its service answers:
// success with this view's player when the YouTube app is installed, SERVICE_MISSING otherwise.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private String developerKey;
    private String loadedVideo;
    private String loadedPlaylist;

    private final YouTubePlayer player = new YouTubePlayer() {
        private PlaybackEventListener listener;

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            this.listener = listener;
        }

        // Both loads report onPlaying at once, on the calling thread; the API's player reports
        // playback events later, as the video starts.
        @Override
        public void loadVideo(String videoId) {
            loadedVideo = videoId;
            loadedPlaylist = null;
            if (listener != null) {
                listener.onPlaying();
            }
        }

        @Override
        public void loadPlaylist(String playlistId) {
            loadedPlaylist = playlistId;
            loadedVideo = null;
            if (listener != null) {
                listener.onPlaying();
            }
        }
    };

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        this.developerKey = developerKey;
        final boolean installed = YouTubeIntents.isYouTubeInstalled(getContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                } else {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.SERVICE_MISSING);
                }
            }
        });
    }

    // what was asked, for reading back

    public String getDeveloperKey() {
        return developerKey;
    }

    public String getLoadedVideo() {
        return loadedVideo;
    }

    public String getLoadedPlaylist() {
        return loadedPlaylist;
    }
}
