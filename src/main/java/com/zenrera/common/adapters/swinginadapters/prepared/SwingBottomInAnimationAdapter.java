package com.zenrera.common.adapters.swinginadapters.prepared;

import android.widget.BaseAdapter;

/**
 * Rows swing in from below as they first appear: the ListViewAnimations library's adapter of the
 * same name. Callers hand it the list view (setAbsListView) before setting it as the adapter.
 */
public class SwingBottomInAnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter {

    /**
     * baseAdapter supplies the rows and their data; this wrapper changes only how each row first
     * appears.
     */
    public SwingBottomInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }
}
