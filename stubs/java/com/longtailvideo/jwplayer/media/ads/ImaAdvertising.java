// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.media.ads.ImaAdvertising (not on
// Maven Central): an ad schedule served by the IMA client, with its IMA settings.
package com.longtailvideo.jwplayer.media.ads;

import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;

import java.util.List;

public class ImaAdvertising extends AdvertisingBase {

    private ImaSdkSettings imaSdkSettings;
    private boolean vpaidControls;

    public ImaAdvertising(List<AdBreak> schedule) {
        super(AdSource.IMA, schedule);
    }

    public ImaSdkSettings getImaSdkSettings() {
        return imaSdkSettings;
    }

    public void setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
        this.imaSdkSettings = imaSdkSettings;
    }

    public boolean getVpaidControls() {
        return vpaidControls;
    }

    public void setVpaidControls(boolean vpaidControls) {
        this.vpaidControls = vpaidControls;
    }
}
