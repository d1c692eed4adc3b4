/*
 * Callback that reports whether a confirmation was delivered, as true or false.
 */
package com.zenrera.evropa.listener;

public interface OnConfirmListener {

    void onConfirmDelivered(boolean success);
}
