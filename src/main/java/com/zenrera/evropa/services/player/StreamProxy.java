/*
 * Runnable whose run() does nothing, so a thread running it ends at once.
 */
package com.zenrera.evropa.services.player;

public class StreamProxy implements Runnable {

    @Override
    public void run() {
    }
}
