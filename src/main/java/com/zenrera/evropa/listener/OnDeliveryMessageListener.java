/*
 * Callback that passes the text of a delivery message to its listener.
 */
package com.zenrera.evropa.listener;

public interface OnDeliveryMessageListener {

    void onDeliveryMessage(String message);
}
