package com.zenrera.evropa.ui.callbacks;

import android.support.design.widget.TabLayout;

/**
 * Implemented by the activity that owns the tab strip, so that pager fragments can show, hide and
 * attach it to their pagers.
 */
public interface TabLayoutCallbacks {

    /**
     * Callers cast the host activity to this type, so a host without it fails the cast.
     */
    TabLayout getTabLayout();
}
