/*
 * Declares one query: the real item count of an adapter used by a looping pager.
 */
package com.zenrera.evropa.listener;

public interface LoopingPagerAdapter {

    int getRealCount();
}
