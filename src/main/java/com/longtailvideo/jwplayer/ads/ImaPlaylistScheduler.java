package com.longtailvideo.jwplayer.ads;

import com.longtailvideo.jwplayer.core.bridge2.PlayerErrorListener;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.media.ads.AdvertisingBase;
import com.longtailvideo.jwplayer.media.ads.AdvertisingException;
import com.longtailvideo.jwplayer.media.ads.VMAPAdvertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * Schedules a single VMAP tag, reloaded and re-requested on every playlist item.
 */
public final class ImaPlaylistScheduler implements AdScheduler, VideoPlayerEvents.OnPlaylistItemListener {
    /**
     * Tracking state of the VAST tags and if they've played
     */
    private boolean postRollQueued;
    private boolean postRollPlayed;
    /**
     * Controller object for this instance
     */
    private final PlaylistController controller;
    /**
     * Source of the playlist item events
     */
    private final PlayerErrorListener playlistEvents;
    /**
     * Object managing resources for VAST requests
     */
    private VMAPAdvertising vmapAdvertising;

    /**
     * Constructor
     */
    public ImaPlaylistScheduler(final PlaylistController controller,
                                final PlayerErrorListener playlistEvents) {
        this.postRollQueued = false;
        this.postRollPlayed = false;
        this.controller = controller;
        this.playlistEvents = playlistEvents;
        // Listens from construction until unregister().
        this.playlistEvents.addListener(this);
    }

    /**
     * Base ad requests created by the FW User controller class for each VAST tag.
     */
    @Override
    public final void setAdvertising(final AdvertisingBase advertising, List<PlaylistItem> playlist) {
        // A non-VMAP throws AdvertisingException and leaves the previous vmapAdvertising in place.
        if (advertising instanceof VMAPAdvertising) {
            vmapAdvertising = (VMAPAdvertising) advertising;
        } else
            throw new AdvertisingException("ImaPlaylistScheduler can only schedule VMAPs");
    }


    /**
     * Boot up any internal SDK resources that are needed when the ad controller is fired up.
     *
     * @return boolean success
     */
    @Override
    public final boolean startIfReady() {
        // Returns true whether or not start() did anything.
        if (!controller.adsInitialized) controller.start();
        return true;
    }


    /**
     * Nothing to clear here; per-item state is reset through controller.reset() in onPlaylistItem.
     */
    @Override
    public final void reset() {
    }

    /**
     * Pushes the IMA SDK cue points object tracker
     */
    @Override
    public final void setCuePoints(final List<Float> cuePoints) {
        // Search for and capture any post-roll breaks
        for (Float p : cuePoints) {
            // -1 marks a post-roll; the Float is unboxed for the comparison.
            if (p == -1) {
                postRollQueued = true;
                break;
            }
        }
        // Weed out any invalid pre-roll VMAPs
        for (int i = 0; i < cuePoints.size(); i ++) {
            // Modifies the caller's list in place; i-- keeps the element that shifts into slot i
            // from being skipped. Example: [0, 10, -1] becomes [10].
            if (cuePoints.get(i) <= 0) {
                cuePoints.remove(i);
                i--;
            }
        }
        controller.setCuePoints(cuePoints);
    }

    /**
     * Is this scheduler enabled
     *
     * @return enabled
     */
    @Override
    public final boolean isEnabled() {
        // Always true, so CONTENT_RESUME_REQUESTED always takes the restore path.
        return true;
    }

    /**
     * Fetch an indicator if the loaded VAST tags have post-roll breaks queued
     *
     * @return enabled
     */
    @Override
    public final boolean hasPostRoll() {
        return postRollQueued;
    }

    /**
     * Fetch an indicator if the loaded VAST tags are pending post-roll breaks.
     *
     * @return enabled
     */
    @Override
    public final boolean hasPendingPostRoll() {
        // True only after advanceState ran while a post-roll was queued.
        return postRollPlayed;
    }

    @Override
    public final boolean isWaiting() {
        return false;
    }

    @Override
    public final void advanceState() {
        // Runs on ALL_ADS_COMPLETED. Example: queued=true becomes played=true and queued=false. A
        // second call sets played=false.
        postRollPlayed = postRollQueued;
        postRollQueued = false;
    }

    @Override
    public final void unregister() {
        playlistEvents.removeListener(this);
    }

    // Requests the VMAP ads again every time a playlist item is entered.
    @Override
    public final void onPlaylistItem(int index, PlaylistItem item) {
        // reset() must come first so the old manager is destroyed and adsEnabled cleared before
        // the new request.
        controller.reset();
        controller.requestAds(vmapAdvertising.getTag(), AdPosition.UNKNOWN, "");
    }
}
