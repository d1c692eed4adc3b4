package com.zenrera.evropa.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of a tabbed pager: the fragment at each position with the tab title at the same index.
 * A page out of the pager's range is only detached, so it keeps its state and is stopped and
 * started again; a new adapter set on the pager shows its own fragments, not an earlier one's.
 */
public class TabFragmentPageAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private List<String> titles;
    private List<Fragment> fragments;

    public TabFragmentPageAdapter(FragmentManager fragmentManager, List<String> titles, List<Fragment> fragments) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter takes back the page kept under this tag: an earlier adapter's goes
        Fragment kept = fragmentManager.findFragmentByTag("android:switcher:" + container.getId() + ":" + getItemId(position));
        // Only a page left under this tag by another adapter is removed; this adapter's own
        // fragment stays, so super reattaches it with its state.
        if (kept != null && kept != fragments.get(position)) {
            // The removal is committed at once so that super's lookup by the same tag finds
            // nothing and adds fragments.get(position). Allowing state loss lets this run after
            // the state has been saved.
            fragmentManager.beginTransaction().remove(kept).commitNowAllowingStateLoss();
        }
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        // The stored instance is returned rather than a new one, so a reattached page is the same
        // object that is held in fragments.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least as many entries as fragments, because the page count follows
        // fragments only.
        return titles.get(position);
    }
}
