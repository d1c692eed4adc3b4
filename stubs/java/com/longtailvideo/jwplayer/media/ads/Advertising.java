// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.media.ads.Advertising (not on
// Maven Central): a VAST ad schedule with the time after which ads may be skipped.
package com.longtailvideo.jwplayer.media.ads;

import java.util.List;

public class Advertising extends AdvertisingBase {

    private int skipOffset;

    public Advertising(AdSource client, List<AdBreak> schedule) {
        super(client, schedule);
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public void setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
    }
}
