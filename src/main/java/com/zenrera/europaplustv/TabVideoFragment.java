/*
 * Hosts a tab whose first child is a new VideoFragment with an empty arguments bundle, created
 * again each time the view is built. The constructor records the newest instance for getInstance.
 * prepareToAttach is forwarded to the top fragment only when it is a VideoFragment, and otherwise
 * does nothing.
 */
package com.zenrera.europaplustv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrera.common.fragments.InTabFragment;
import com.zenrera.common.fragments.TabFragment;

public class TabVideoFragment extends TabFragment
{
    /**
     * Overwritten by every constructor call, so it points at the latest instance, attached or not.
     */
    private static TabVideoFragment sInstance = null;
    public static TabVideoFragment getInstance() { return sInstance; }

    public TabVideoFragment()
    {
        super();

        sInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        InTabFragment start = (InTabFragment)new VideoFragment();

        Bundle arguments = new Bundle();

        start.setArguments(arguments);

        // Uses the three-argument base overload, like the news and search tabs.
        return super.onCreateView(inflater, savedInstanceState, start);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void prepareToAttach()
    {
        // The top fragment may be null or of another type; both cases skip the call.
        InTabFragment f = getTopFragment();

        if (f != null && f instanceof VideoFragment)
        {
            VideoFragment videoFragment = (VideoFragment)f;

            videoFragment.prepareToAttach();
        }
    }
}
