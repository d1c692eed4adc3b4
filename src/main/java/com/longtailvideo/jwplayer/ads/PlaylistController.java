package com.longtailvideo.jwplayer.ads;

import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.exoplayer.util.PlayerControl;
import com.longtailvideo.jwplayer.core.EventSink;
import com.longtailvideo.jwplayer.core.PlayerConfig2;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.core.bridge.ContentManager;
import com.longtailvideo.jwplayer.core.bridge2.PlayerErrorListener;
import com.longtailvideo.jwplayer.media.ads.AdPosition;
import com.longtailvideo.jwplayer.playback.MediaHolder;
import com.longtailvideo.jwplayer.playback.MediaPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maintains the relationship between the IMA SDK and the FW.  The object's API interfaces
 * closely with the {@link com.google.ads.interactivemedia.v3.api.AdsLoader} API, and
 * invokes the callbacks methods required to reflect the internal state of the FW, as well
 * as fire required tracking events and common {@link AdEvent} events
 */
public final class PlaylistController implements AdErrorEvent.AdErrorListener, AdEvent.AdEventListener, AdsLoader.AdsLoadedListener {

    /**
     * Handle for the IMA factory builder
     */
    private ImaSdkFactory sdkFactory;
    /**
     * The IMA SDK main loader handle
     */
    public AdsLoader adsLoader;
    /**
     * A responder/adapter object between the custom FW Ad schedulers and the IMA SDK
     */
    public AdScheduler scheduler;
    /**
     * Response object from an ad network
     */
    public AdsManager adsManager;
    /**
     * Handle for a proprietary ad request
     */
    public AdsRequest adsRequest;
    /**
     * A context-layer agnostic player wrapper required to interface with the IMA SDK
     */
    public AdPlayer adPlayer;
    /**
     * Track any application-specific events by building upon these objects
     */
    private AdEventSender eventSender;
    /**
     * Target ad tag for this controller object
     */
    private String adTagUrl;
    /**
     * Signaling Semaphore to wait for the IMA content
     */
    private Semaphore loadedSignal;
    /**
     * Threading AdsManager state for the IMA SDK
     */
    private Thread initThread;
    /**
     * Local resources for the container view
     */
    private ViewGroup adContainer;
    /**
     * Helper instance to track the progress of the content video being played
     */
    public ContentProgressAdapter contentProgressProvider;
    /**
     * Handle for the ViewTree layout change listener
     */
    public ContainerChangeListener containerListener;
    /**
     * Handle for the main content player.
     */
    public ContentManager contentManager;
    /**
     * Handler for the main UI thread
     */
    public Handler handler;
    /**
     * Flag indicating if the SDK AdsManager is initialized
     */
    volatile boolean adsInitialized = false;
    /**
     * Set of listeners to notify when ad state changes
     */
    public CopyOnWriteArraySet<AdStateListener> listeners;
    /**
     * Flag stating if the ad block is enabled for this controller
     */
    private boolean adsEnabled;
    /**
     * Holder of the content media player and its current URL
     */
    private MediaHolder mediaHolder;
    /**
     * Tracks the state of the main player content
     */
    private PlayerConfig2 playerConfig;
    /**
     * Resumes or pauses playback of the Player content
     */
    private EventSink playerCore;
    /**
     * Source of the playlist events
     */
    public PlayerErrorListener playlistController;
    /**
     * Temporary block to capture the URL and playback position
     * of the content before presenting ads
     */
    private String savedContentUrl;
    /**
     * Filled on CONTENT_PAUSE_REQUESTED when usePositionCheck is set, or by onAdError while the
     * player is neither idle nor paused. Passed back to resumeContent on CONTENT_RESUME_REQUESTED.
     */
    private Map<String, String> savedContentState;
    private long contentPosition;
    /**
     * Flag detailing if the content player was active previous to ads
     */
    private boolean contentWasPlaying;
    /**
     * When set, the content state and position are captured before ads are presented
     */
    boolean usePositionCheck;
    /**
     * Becomes false only when content was captured paused within its last second. That stops
     * resumeContent from reloading finished content.
     */
    private boolean shouldResume;

    /**
     * Constructor
     *
     * @param adsLoader                The IMA SDK main loader handle
     */
    public PlaylistController(final ImaSdkFactory sdkFactory,
                              final AdsLoader adsLoader,
                              final ContentProgressAdapter contentProgressProvider,
                              final ViewGroup adContainer,
                              final ContainerChangeListener containerListener,
                              final ContentManager machineContent,
                              final MediaHolder mediaHolder,
                              final PlayerConfig2 playerConfig,
                              final EventSink playerCore,
                              final PlayerErrorListener playlistController,
                              final Handler handler,
                              final AdStateListener listener) {
        // Track local state
        this.sdkFactory = sdkFactory;
        // Zero permits, so the init thread in start() blocks until onAdsManagerLoaded releases
        // one. requestAds and reset replace this semaphore.
        this.loadedSignal = new Semaphore(0, true);
        this.adsLoader = adsLoader;
        this.adsEnabled = false;
        this.contentWasPlaying = false;
        this.usePositionCheck = true;
        this.adContainer = adContainer;
        this.contentProgressProvider = contentProgressProvider;
        this.containerListener = containerListener;
        this.shouldResume = true;

        // Player state and references
        this.contentManager = machineContent;
        this.mediaHolder = mediaHolder;
        this.playerConfig = playerConfig;
        this.playerCore = playerCore;
        this.playlistController = playlistController;
        this.listeners = new CopyOnWriteArraySet<AdStateListener>();

        // Threading state
        this.handler = handler;

        // Listener operations
        this.listeners.add(listener);
        // adContainer must be non-null whenever a containerListener is supplied.
        if (this.containerListener != null)
            this.adContainer.setOnHierarchyChangeListener(this.containerListener);
        // Without these registrations, onAdsManagerLoaded and load-time onAdError would never run.
        this.adsLoader.addAdErrorListener(this);
        this.adsLoader.addAdsLoadedListener(this);
    }

    /**
     * Request specific ad behaviors using the IMA SDK loading process
     *
     * @param adTagUrl  Target ad tag for this controller object
     * @param position  Parameter specifying the type of ad position for the tracking earlier
     * @param offsetVal Parameter indicating what offset is required for ad positions given at runtime
     */
    protected final void requestAds(final String adTagUrl, final AdPosition position, final String offsetVal) {
        this.adTagUrl = adTagUrl;
        // A fresh zero-permit semaphore per request. start() captures whichever semaphore is
        // current, so it waits for this request's load only if it runs after this line.
        this.loadedSignal = new Semaphore(0);

        // Instantiate IMA SDK dependencies
        this.adPlayer = new AdPlayer(mediaHolder, playerCore);
        this.eventSender = new AdEventSender(this.adTagUrl, this.playerCore, this.adPlayer);
        final AdEventSender sender = this.eventSender;
        try {
            JSONObject request = sender.buildBaseObject();
            // Locale.US keeps the lowercasing stable under locales such as Turkish. offsetVal must
            // be non-null; an empty string gives "offset":"".
            request.put("adposition", position.toString().toLowerCase(Locale.US));
            request.put("offset", offsetVal.toLowerCase(Locale.US));
            // The JS adRequest event fires before the IMA request. A JSON failure is only printed,
            // and the request still goes out.
            sender.playerCore.evaluate("playerInstance.trigger('adRequest'," + request.toString() + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdDisplayContainer displayContainer = this.sdkFactory.createAdDisplayContainer();
        displayContainer.setPlayer(adPlayer);
        displayContainer.setAdContainer(adContainer);

        // Build any IMA SDK-specific runtime requests for ad operations
        this.adsRequest = this.sdkFactory.createAdsRequest();
        this.adsRequest.setAdTagUrl(this.adTagUrl);
        this.adsRequest.setAdDisplayContainer(displayContainer);

        // Provide the content progress to the IMA SDK
        this.contentProgressProvider.state = this.adPlayer;
        this.adsRequest.setContentProgressProvider(this.contentProgressProvider);

        // Commit request
        this.adsLoader.requestAds(this.adsRequest);
    }

    @Override
    public void onAdsManagerLoaded(final AdsManagerLoadedEvent event) {
        // Get the ads manager
        adsManager = event.getAdsManager();

        // Attach event and error event listeners
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);

        // scheduler must be set before the load completes. The cue points let the scheduler detect
        // a post-roll (-1).
        scheduler.setCuePoints(adsManager.getAdCuePoints());

        // Release the loaded signal to continue ad initialization
        loadedSignal.release();
    }

    @Override
    public void onAdEvent(final AdEvent event) {
        final AdEvent.AdEventType type = event.getType();

        // All IMA events are ignored until start() sets adsEnabled, and again after reset() clears
        // it.
        if (adsEnabled) {
            switch (type) {
                case LOG:
                    break;
                case LOADED:
                    adsManager.start();
                    break;
                case COMPLETED:
                    eventSender.sendEvent("jwplayer.events.JWPLAYER_AD_COMPLETE", event.getAd(), null);
                    break;
                case CLICKED:
                    eventSender.sendEvent("jwplayer.events.JWPLAYER_AD_CLICK", event.getAd(), null);
                    break;
                case SKIPPED:
                    eventSender.sendEvent("jwplayer.events.JWPLAYER_AD_SKIPPED", event.getAd(), null);
                    break;
                case STARTED:
                    eventSender.sendEvent("jwplayer.events.JWPLAYER_AD_IMPRESSION", event.getAd(), null);
                    eventSender.sendPlayEvent(event.getAd());
                    break;
                case RESUMED:
                    adPlayer.resumeAd();
                    eventSender.sendPlayEvent(event.getAd());
                    break;
                case PAUSED:
                    eventSender.sendEvent("jwplayer.events.JWPLAYER_AD_PAUSE", event.getAd(), new HashMap<String, String>() {{
                        put("oldstate", "PLAYING");
                        put("newstate", "PAUSED");
                    }});
                    break;
                case CONTENT_PAUSE_REQUESTED:
                    // Captured before pauseContent, so the URL and position describe the content
                    // and not the ad.
                    if (usePositionCheck) {
                        savedContentUrl = contentManager.getContentUrl();
                        savedContentState = contentManager.getContentState();
                        contentPosition = contentManager.getContentPosition();
                        contentWasPlaying = contentManager.isContentPlaying();
                        final long duration = contentManager.getContentDuration();
                        // Example: duration 60000 ms, content paused at 59500 gives false; paused
                        // at 30000, or still playing, gives true. An unknown (negative) duration
                        // always resumes.
                        shouldResume = duration < 0 || contentPosition < duration - 1000 || contentWasPlaying;
                    } else {
                        shouldResume = true;
                    }
                    contentManager.pauseContent();
                        mediaHolder.setVisible(true);
                    // Auto-pause is off during ads; restorePlayback turns it back on.
                    if (playerConfig.shouldPauseContent()) {
                        playerCore.setAutoPause(false);
                    }
                    break;
                case CONTENT_RESUME_REQUESTED:
                    // With cue-point scheduling, the ad player is dropped after each break, so
                    // isAdPlaying returns false until the next requestAds.
                    if (scheduler instanceof CuePointScheduler && adPlayer != null) {
                        adPlayer.release();
                        adPlayer = null;
                    }
                    if (scheduler.isEnabled()) {
                        if (scheduler.isWaiting()) {
                            playerCore.resumeFromAd();
                        }
                        playerCore.setSuspended(true);
                        playerCore.restoreControls();
                        // savedContentUrl is set only by a content pause with position check or by
                        // onAdError. Otherwise content is not reloaded here.
                        if (savedContentUrl != null && shouldResume) {
                            if (mediaHolder.getMediaPlayer() != null) {
                                mediaHolder.setVisible(true);
                            }
                            contentManager.resumeContent(savedContentUrl, true, contentManager.shouldAutoPlay(), savedContentState, contentPosition);
                            notifyListeners();
                        }
                    }
                    if (scheduler instanceof CuePointScheduler) {
                        CuePointScheduler cpc = (CuePointScheduler) scheduler;
                        boolean restore = true;
                        final AdBreakOffset next = cpc.adBreaks.peek();
                        // When both the current and the next break carry offset -2, playback is
                        // left unrestored.
                        if (cpc.currentBreak != null && next != null
                                && cpc.currentBreak.offsetMillis == -2
                                && next.offsetMillis == -2) {
                            restore = false;
                        } else if (next != null) {
                            // 250 ms lookahead. Example: content at 9800 and a next break at 10000
                            // gives 10050 >= 10000, so restore is skipped.
                            final float countPosition = cpc.contentManager.getContentPosition() + 250;
                            if (countPosition >= next.offsetMillis && next.offsetMillis != -2) {
                                restore = false;
                            }
                        }
                        // Leaves the switch without calling restorePlayback.
                        if (!restore) break;
                    }
                    restorePlayback();
                    break;
                case ALL_ADS_COMPLETED:
                    // Disconnect any AdsManager resources that are refreshed for each
                    // ad session
                    if (adsManager != null) {
                        adsManager.destroy();
                        adsManager = null;
                        adsInitialized = false;
                    }
                    // Must run before the post-roll checks. Afterwards, hasPostRoll false with
                    // hasPendingPostRoll true means a queued post-roll has just played, so content
                    // resumes.
                    scheduler.advanceState();
                    if (!scheduler.hasPostRoll() && scheduler.hasPendingPostRoll())
                        contentManager.playContent();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onAdError(final AdErrorEvent event) {
        final AdEventSender sender = this.eventSender;
        try {
            JSONObject error = sender.buildBaseObject();
            error.put("id", -1);
            error.put("message", "Ad Error: " + event.getError().getMessage());
            int code;
            // Network and request failures map to 301, an unknown response to 101, and internal or
            // argument errors to 900. Every other error passes through IMA's own numeric code.
            switch (event.getError().getErrorCode()) {
                case ADS_REQUEST_NETWORK_ERROR:
                case FAILED_TO_REQUEST_ADS:
                    code = 301;
                    break;
                case UNKNOWN_AD_RESPONSE:
                    code = 101;
                    break;
                case INTERNAL_ERROR:
                case UNKNOWN_ERROR:
                case INVALID_ARGUMENTS:
                case PLAYLIST_NO_CONTENT_TRACKING:
                    code = 900;
                    break;
                default:
                    code = event.getError().getErrorCodeNumber();
                    break;
            }
            error.put("code", code);
            sender.playerCore.evaluate("playerInstance.trigger(jwplayer.events.JWPLAYER_AD_ERROR, " + error.toString() + ");");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ImaController", "Ad Error: " + event.getError().getMessage());
        // Stops the init thread waiting for a load that will not come, so adsManager.init is never
        // posted.
        if (initThread != null) initThread.interrupt();
        // Auto-pause is restored before content is restarted below.
        restorePlayback();
        final MediaPlayer mp = mediaHolder.getMediaPlayer();
        final PlayerState ps = playerCore.getPlayerState().getState();

        // If the content is still loaded in the media player
        if (mp != null && mediaHolder.getCurrentUrl().equals(contentManager.getContentUrl())) {
            PlayerControl control = mp.getControl();
            if (!control.isPlaying()) control.start();
        }
        // Else, if the player needs to restart
        else if (ps != PlayerState.IDLE && ps != PlayerState.PAUSED) {
            if (contentManager.getContentUrl() != null) {
                contentPosition = playerConfig.getPlaybackPosition();
                savedContentUrl = contentManager.getContentUrl();
                savedContentState = contentManager.getContentState();
            } else {
                playerCore.setPausedByAd(true);
            }
        }

    }

    /**
     * Acts only on the first call after construction or reset(). The wait runs on a background
     * thread so the semaphore acquire never blocks the handler's thread.
     */
    public final void start() {
        // Don't restart ad blocks that we've already requested
        if (!adsEnabled) {
            // Attempt to enable ad playback
            adsEnabled = true;

            // Disable idle content tracking
            contentManager.disableContentTracking();

            playerCore.suspend();
            // Local copy, so a later replacement of loadedSignal does not change what this thread
            // waits on.
            final Semaphore signal = loadedSignal;

            // Post loaded : handle initializing the FW we need to operate with the ad SDK
            initThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        signal.acquire();
                        // Post this operation to the main thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // IMA manager calls run on the handler's thread.
                                adsManager.init();
                            }
                        });
                        // Set once init is posted, not once it has run.
                        adsInitialized = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

            initThread.start();
        }
    }

    public final boolean isAdPlaying() {
        return adPlayer != null && adPlayer.playing;
    }

    /**
     * contentComplete and manager destruction are posted to the handler. adPlayer is released at
     * once on the calling thread.
     */
    public final void reset() {
        containerListener.clear();
        adsEnabled = false;
        adTagUrl = null;
        loadedSignal = new Semaphore(0);
        if (initThread != null) initThread.interrupt();
        handler.post(new Runnable() {
            @Override
            public void run() {
                adsLoader.contentComplete();
                if (adsManager != null) {
                    adsManager.destroy();
                    adsManager = null;
                    adsInitialized = false;
                }
            }
        });
        if (adPlayer != null) {
            adPlayer.release();
            adPlayer = null;
        }
    }

    /**
     * Both pauseAd and resumeAd are no-ops unless a manager exists and an ad is playing.
     */
    public final void pauseAd() {
        if (adsManager != null && isAdPlaying()) {
            adsManager.pause();
        }
    }

    public final void resumeAd() {
        if (adsManager != null && isAdPlaying()) {
            adsManager.resume();
        }
    }

    /**
     * Restores any runtime properties of the main content to pre-ad settings
     */
    private void restorePlayback() {
        if (playerConfig.shouldPauseContent()) {
            playerCore.setAutoPause(true);
        }
    }

    public final void setCuePoints(List<Float> cuePoints) {
        playerCore.setCuePoints(cuePoints);
    }

    /**
     * CopyOnWriteArraySet iterates a snapshot, so listeners added or removed during notification
     * do not disturb the loop.
     */
    private void notifyListeners() {
        for (AdStateListener l : listeners) {
            l.onAdsStateChanged();
        }
    }
}
