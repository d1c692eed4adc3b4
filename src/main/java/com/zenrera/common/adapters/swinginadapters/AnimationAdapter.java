package com.zenrera.common.adapters.swinginadapters;

import android.widget.BaseAdapter;

/**
 * Base of the app's list animation adapters: the ListViewAnimations library's AnimationAdapter,
 * which animates each row view of the wrapped adapter the first time it appears.
 */
public abstract class AnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter {

    /**
     * The wrapped adapter still supplies every row; this class only adds the first-appearance
     * animation.
     */
    public AnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }
}
