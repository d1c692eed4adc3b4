// Stand-in for the SwipeListView library's BaseSwipeListViewListener
// (com.fortysevendeg.swipelistview), which FavoritesFragment extends: what a SwipeListView tells
// about its rows; every method does nothing until overridden.
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /** A row's front view slid open; toRight tells the direction. */
    public void onOpened(int position, boolean toRight) {
    }

    /** A row's front view slid back; fromRight tells the side it had been opened to. */
    public void onClosed(int position, boolean fromRight) {
    }

    /** The adapter's data changed. */
    public void onListChanged() {
    }

    /** A row's front view is being dragged to x. */
    public void onMove(int position, float x) {
    }

    /** A row starts to open (action 0: reveal the back view). */
    public void onStartOpen(int position, int action, boolean right) {
    }

    public void onStartClose(int position, boolean right) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }

    /** Rows swiped away, highest position first (this stand-in only reveals back views, it
     * swipes no row away). */
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
