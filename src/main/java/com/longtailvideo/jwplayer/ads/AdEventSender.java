package com.longtailvideo.jwplayer.ads;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.longtailvideo.jwplayer.core.EventSink;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loosely coupled UI socket for sending information outward to the FW
 * via JS bridge.
 */
public class AdEventSender {

    /**
     * Ad player wrapper that reports the ad progress
     */
    private final AdPlayer adPlayer;
    /**
     * Target ad tag for this controller object
     */
    private String adTag;
    /**
     * Handle to the core Javascript bridge API
     */
    public final EventSink playerCore;

    /**
     * Constructor
     *
     * @param adTag     Target ad tag for this controller object
     */
    public AdEventSender(final String adTag,
                         final EventSink playerCore,
                         final AdPlayer adPlayer) {
        this.adTag = adTag;
        this.playerCore = playerCore;
        this.adPlayer = adPlayer;
        // The player sends its events through this sender; any sender set earlier is replaced.
        this.adPlayer.eventSender = this;
    }

    /**
     * Every payload carries client "googima" and the tag. With org.json, a null tag leaves the
     * "tag" key out.
     */
    public final JSONObject buildBaseObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("client", "googima");
        obj.put("tag", this.adTag);
        return obj;
    }

    /**
     * Track when an ad enters a playable state
     */
    public final void sendPlayEvent(Ad ad) {
        sendEvent("jwplayer.events.JWPLAYER_AD_PLAY", ad, new HashMap<String, String>() {{
            put("oldstate", "IDLE");
            put("newstate", "PLAYING");
        }});
    }

    /**
     * Fires any ad block signals or messages as needed for progress tracking
     */
    final void sendEvent(final String type, final Ad currentAd, final Map<String, String> optionals) {
        // Java asserts run only when enabled; otherwise a null ad fails at getContentType with a
        // NullPointerException.
        assert (currentAd != null) : " currentAd is null!";
        final VideoProgressUpdate vpu = adPlayer.getAdProgress();
        final String eventCall;

        try {
            JSONObject playerEvent = buildBaseObject();

            // Optionals go in first, so the fixed keys below win on a name clash.
            if (optionals != null) {
                for (Map.Entry<String, String> e : optionals.entrySet()) {
                    playerEvent.put(e.getKey(), e.getValue());
                }
            }

            // Keeps the MIME major type: "video/mp4" becomes "video".
            playerEvent.put("creativetype", currentAd.getContentType().replaceAll("/.*", ""));
            playerEvent.put("linear", currentAd.isLinear() ? "linear" : "non-linear");
            playerEvent.put("adtitle", currentAd.getTitle());
            // Pod index -1 is post, 0 is pre, and any other index is mid.
            switch (currentAd.getAdPodInfo().getPodIndex()) {
                case -1:
                    playerEvent.put("adposition", "post");
                    break;
                case 0:
                    playerEvent.put("adposition", "pre");
                    break;
                default:
                    playerEvent.put("adposition", "mid");
            }
            playerEvent.put("position", vpu.getCurrentTime());
            playerEvent.put("duration", vpu.getDuration());
            playerEvent.put("sequence", currentAd.getAdPodInfo().getAdPosition());
            playerEvent.put("podCount", currentAd.getAdPodInfo().getTotalAds());
            playerEvent.put("adsystem", "JW Player");
            // type is inserted unquoted, so it must be a JS expression such as
            // "jwplayer.events.JWPLAYER_AD_PLAY".
            eventCall = "playerInstance.trigger(" + type + ", " + playerEvent.toString() + ");";
            playerCore.evaluate(eventCall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
