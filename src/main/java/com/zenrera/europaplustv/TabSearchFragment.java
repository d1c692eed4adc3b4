/*
 * Hosts a tab whose first child is a new SearchFragment seeded with the last search string given
 * to this tab. setSearchString both remembers the string and pushes it to the current top fragment
 * when that is a SearchFragment, so the text survives a view rebuild. prepareToAttach is passed on
 * only to a SearchFragment on top.
 */
package com.zenrera.europaplustv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrera.common.fragments.InTabFragment;
import com.zenrera.common.fragments.TabFragment;

public class TabSearchFragment extends TabFragment
{
    /**
     * Overwritten by each constructor call, so getInstance returns the most recently created
     * instance.
     */
    private static TabSearchFragment sInstance = null;
    public static TabSearchFragment getInstance() { return sInstance; }

    /**
     * Null until setSearchString runs; onCreateView hands this value to each new SearchFragment.
     */
    private String mSearchString = null;

    public TabSearchFragment()
    {
        super();

        sInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The string is set before the fragment reaches the base class, so it starts with the
        // remembered text rather than null when one was set.
        InTabFragment start = (InTabFragment)new SearchFragment();
        ((SearchFragment)start).setSearchString(mSearchString);

        Bundle arguments = new Bundle();

        start.setArguments(arguments);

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

    /**
     * Stores the string even when no SearchFragment is on top, so a later onCreateView still
     * applies it.
     */
    public void setSearchString(String searchString)
    {
        InTabFragment f = getTopFragment();

        mSearchString = searchString;

        // A null top fragment or one of another type only updates the stored field.
        if (f != null && f instanceof SearchFragment)
        {
            SearchFragment searchFragment = (SearchFragment)f;

            searchFragment.setSearchString(searchString);
        }
    }

    @Override
    public void prepareToAttach()
    {
        // Nothing is forwarded when the top fragment is absent or not a SearchFragment.
        InTabFragment f = getTopFragment();

        if (f != null && f instanceof SearchFragment)
        {
            SearchFragment searchFragment = (SearchFragment)f;

            searchFragment.prepareToAttach();
        }
    }
}
