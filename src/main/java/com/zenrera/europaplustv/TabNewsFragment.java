/*
 * Hosts a tab whose first child is a new NewsFragment with an empty arguments bundle, built each
 * time the view is created. The constructor records the newest instance for getInstance.
 * prepareToAttach is passed on to the top fragment only when that fragment is a NewsFragment.
 */
package com.zenrera.europaplustv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrera.common.fragments.InTabFragment;
import com.zenrera.common.fragments.TabFragment;

public class TabNewsFragment extends TabFragment
{
    /**
     * Replaced by every constructor call, so it names the latest instance, not necessarily an
     * attached one.
     */
    private static TabNewsFragment sInstance = null;
    public static TabNewsFragment getInstance() { return sInstance; }

    public TabNewsFragment()
    {
        super();

        sInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        InTabFragment start = (InTabFragment)new NewsFragment();

        Bundle arguments = new Bundle();

        start.setArguments(arguments);

        // Uses the three-argument base overload, without the extra boolean the main tab passes.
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
        // The top fragment may be null or another type, for example after something else is pushed
        // on this tab; both cases do nothing.
        InTabFragment f = getTopFragment();

        if (f != null && f instanceof NewsFragment)
        {
            NewsFragment newsFragment = (NewsFragment)f;

            newsFragment.prepareToAttach();
        }
    }
}
