package com.zenrera.europaplustv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrera.common.fragments.InTabFragment;
import com.zenrera.common.fragments.TabFragment;

/**
 * Tab host whose root screen is a OnlineProgrammFragment (the day's programme).
 */
public class TabOnlineProgrammFragment extends TabFragment
{
    private static TabOnlineProgrammFragment sInstance = null;
    public static TabOnlineProgrammFragment getInstance() { return sInstance; }

    public TabOnlineProgrammFragment()
    {
        super();

        sInstance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        InTabFragment start = (InTabFragment)new OnlineProgrammFragment();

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
}
