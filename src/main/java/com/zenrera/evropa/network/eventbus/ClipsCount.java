/*
 * Pairs a clip type id with a count of clips; both are fixed at construction and can only be read.
 */
package com.zenrera.evropa.network.eventbus;

public class ClipsCount {
    private long typeId;
    private int count;

    public ClipsCount(long typeId, int count) {
        this.typeId = typeId;
        this.count = count;
    }

    public long getTypeId() {
        return typeId;
    }

    public int getCount() {
        return count;
    }
}
