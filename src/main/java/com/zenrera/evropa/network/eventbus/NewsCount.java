/*
 * Holds one long news count, fixed at construction and exposed read-only.
 */
package com.zenrera.evropa.network.eventbus;

public class NewsCount {
    private long count;

    public NewsCount(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }

}
