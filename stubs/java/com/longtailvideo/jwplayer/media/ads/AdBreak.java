// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.media.ads.AdBreak (not on Maven
// Central): an ad scheduled at an offset of the content ("pre", "post" or a time).
package com.longtailvideo.jwplayer.media.ads;

public class AdBreak {

    private String offset;
    private final Ad ad;
    private AdType adType;

    public AdBreak(String offset, Ad ad) {
        this.offset = offset;
        this.ad = ad;
    }

    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public Ad getAd() {
        return ad;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }
}
