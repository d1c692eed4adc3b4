// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.media.ads.AdvertisingBase (not on
// Maven Central): what PlayerConfig.Builder.advertising takes, the ad client and its schedule.
package com.longtailvideo.jwplayer.media.ads;

import java.util.List;

public abstract class AdvertisingBase {

    private final AdSource client;
    private final List<AdBreak> schedule;

    protected AdvertisingBase(AdSource client, List<AdBreak> schedule) {
        this.client = client;
        this.schedule = schedule;
    }

    public AdSource getClient() {
        return client;
    }

    public List<AdBreak> getSchedule() {
        return schedule;
    }
}
