/*
 * Adapts a BaseAdapter through the AnimationAdapter base class. It answers the timing hooks with a
 * per-item delay of 100 and a duration of 300 milliseconds, and it returns an empty animator array
 * for every parent and view passed in.
 */
package com.zenrera.common.adapters.swinginadapters.prepared;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zenrera.common.adapters.swinginadapters.AnimationAdapter;
import com.nineoldandroids.animation.Animator;

/**
 * An {@link AnimationAdapter} that supplies no animators for its views.
 */
public class AlphaInAnimationAdapter extends AnimationAdapter {

    public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
        super(baseAdapter);
    }

    @Override
    protected long getAnimationDelayMillis() {
        return 100;
    }

    @Override
    protected long getAnimationDurationMillis() {
        return 300;
    }

    @Override
    public Animator[] getAnimators(ViewGroup parent, View view) {
        return new Animator[0];
    }
}
