/*
 * Holds a status code passed to the constructor; only that code has a getter.
 */
package com.zenrera.evropa.network.eventbus;

public class LikeOnlineContainer {
    private int count;
    private int code;
    private String error;

    public LikeOnlineContainer(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
