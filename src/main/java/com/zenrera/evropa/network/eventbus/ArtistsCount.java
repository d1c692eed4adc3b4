/*
 * Holds one long artist count, fixed at construction and read-only afterwards.
 */
package com.zenrera.evropa.network.eventbus;

public class ArtistsCount {
    private long count;

    public ArtistsCount(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }

}
