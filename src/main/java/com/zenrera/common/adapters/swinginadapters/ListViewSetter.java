package com.zenrera.common.adapters.swinginadapters;

import android.widget.AbsListView;

/**
 * An interface to set an {@link AbsListView} to an adapter that require one
 */
public interface ListViewSetter {

    /**
     * Implementations are handed the list view here; nothing in this interface says when or how
     * often it is called.
     */
    void setAbsListView(AbsListView absListView);

}
