// Stand-in for the video-player SDK's com.longtailvideo.jwplayer.media.ads.Ad (not on Maven
// Central): an ad source with its tag URLs, tried in order (a waterfall).
package com.longtailvideo.jwplayer.media.ads;

import java.util.Arrays;
import java.util.List;

public class Ad {

    private final AdSource source;
    private final List<String> tags;

    public Ad(AdSource source, String... tags) {
        this.source = source;
        this.tags = Arrays.asList(tags);
    }

    public AdSource getSource() {
        return source;
    }

    public List<String> getTags() {
        return tags;
    }
}
