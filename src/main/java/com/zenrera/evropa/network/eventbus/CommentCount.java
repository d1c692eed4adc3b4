/*
 * Wraps a single long comment count that is set once and only read.
 */
package com.zenrera.evropa.network.eventbus;

public class CommentCount {
    private long count;

    public CommentCount(long count) {
        this.count = count;
    }

    public long getCount() {
        return count;
    }

}
