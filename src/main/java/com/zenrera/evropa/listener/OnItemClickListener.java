/*
 * Callback for a list click, giving the clicked item and its position.
 */
package com.zenrera.evropa.listener;

public interface OnItemClickListener<T> {

    void onItemClicked(T data, int position);
}
