/*
 * Generic count-plus-items payload shared by list responses; items start empty rather than null.
 */
package com.zenrera.evropa.network.response;

import java.util.ArrayList;
import java.util.List;

public class Data<T> {
    private long count;
    private List<T> items = new ArrayList<>();

    public long getCount() {
        return count;
    }

    public List<T> getItems() {
        return items;
    }
}
