/*
 * Tab container whose root content is a new BiographyFragment with an empty arguments bundle,
 * created on each onCreateView. The most recently constructed instance is kept in a static field
 * for getInstance. prepareToAttach is passed down only when the top fragment is a
 * BiographyFragment.
 */
package com.zenrera.europaplustv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrera.common.fragments.InTabFragment;
import com.zenrera.common.fragments.TabFragment;

public class TabBiographyFragment extends TabFragment {
    public static TabBiographyFragment getInstance() {
        return sInstance;
    }

    private static TabBiographyFragment sInstance = null;

    public TabBiographyFragment() {
        // Each construction replaces the static reference, so getInstance returns the newest tab,
        // or null before any exists.
        sInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InTabFragment fragment = new BiographyFragment();

        // Apply params
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return super.onCreateView(inflater, savedInstanceState, fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void prepareToAttach() {
        InTabFragment f = getTopFragment();
        // A null or differently typed top fragment is skipped.
        if (f != null && f instanceof BiographyFragment) {
            BiographyFragment fragment = (BiographyFragment) f;
            fragment.prepareToAttach();
        }
    }
}
