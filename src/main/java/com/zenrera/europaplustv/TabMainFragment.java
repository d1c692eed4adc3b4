/*
 * Hosts a tab whose first child is a new MainFragment, handed with an empty arguments bundle to
 * TabFragment's four-argument onCreateView with false as the last argument. Each constructor call
 * records itself in a static field read through getInstance. Back presses go to the top child only
 * when it is a MainFragment.
 */
package com.zenrera.europaplustv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrera.common.fragments.InTabFragment;
import com.zenrera.common.fragments.TabFragment;

public class TabMainFragment extends TabFragment
{
    /**
     * Each constructor call overwrites this, so it holds the most recently created instance, which
     * need not be the one currently attached.
     */
    private static TabMainFragment sInstance = null;
    public static TabMainFragment getInstance() { return sInstance; }

    public TabMainFragment()
    {
        super();

        sInstance = this;
    }

    /**
     * Returns whatever getTopFragment gives, with no check that it is a MainFragment, and may be
     * null.
     */
    public InTabFragment getMainFragment()
    {
        return getTopFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        InTabFragment start = (InTabFragment)new MainFragment();

        Bundle arguments = new Bundle();

        start.setArguments(arguments);

        return super.onCreateView(inflater, savedInstanceState, start, false);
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
    public Boolean handleBackButtonClick()
    {
        // This reads getTopChildFragment, while getMainFragment reads getTopFragment.
        InTabFragment topFragment = getTopChildFragment();

        if (topFragment != null && (topFragment instanceof MainFragment))
        {
            return topFragment.handleBackButtonClick();
        }

        // A missing top child, or one of any other type, yields false without consulting the
        // child.
        return false;
    }
}
