/*
 * Base class for fragments shown in a TabFragment's child stack. It sends navigation calls to the
 * parent TabFragment and supplies default logo and title data for ActionBarController. Its
 * animations are cut to zero length while the parent is detaching, and subclasses receive menu
 * clicks as plain item ids.
 */
package com.zenrera.common.fragments;

import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

import com.zenrera.europaplustv.BaseFragment;

public abstract class InTabFragment extends BaseFragment implements ActionBarController.LogoTitleProvider
{
    private boolean mHasOptionMenu = false;

    /**
     * Passes animation as true and this flag as addToBackStack to the parent; nothing happens
     * without a TabFragment parent.
     */
    protected void startFragment(InTabFragment fragment, boolean withState) {
        TabFragment root = getParentTabFragment();
        if(root != null) {
            root.startFragment(fragment, true, withState);
        }
    }

    protected void startFragment(InTabFragment fragment) {
        TabFragment root = getParentTabFragment();
        if(root != null)
            root.startFragment(fragment);
    }

    /**
     * Pops one level through moveToBack; on the tab's root fragment, with fewer than two back
     * stack entries, it does nothing.
     */
    protected void finish() {
        TabFragment root = getParentTabFragment();
        if(root != null)
            root.moveToBack();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        final Animation an;
        final TabFragment parent = getParentTabFragment();

        // A zero-duration anonymous Animation replaces the normal transition from the parent's
        // prepareToDeattach until its next onStart.
        if(parent != null && parent.isShouldDisableAnimation()) {
            an = new Animation() {};
            an.setDuration(0);
        }
        else {
            an = super.onCreateAnimation(transit, enter, nextAnim);
        }

        return an;
    }

    @Override
    public abstract int getLogoId();

    /**
     * Casts the parent fragment: returns null when not nested and throws ClassCastException if the
     * parent is another fragment type.
     */
    public TabFragment getParentTabFragment() {
        return (TabFragment)getParentFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(mHasOptionMenu = true);
    }

    public boolean getHasOptionMenu() {
        return mHasOptionMenu;
    }

    /**
     * Final so that subclasses handle only the item id; TabFragment calls this only when
     * getHasOptionMenu is true.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        return onOptionsItemSelected(item.getItemId());
    }

    public abstract boolean onOptionsItemSelected(int itemId);

    /**
     * By default the short title is the full title id; TabFragment uses it as the breadcrumb short
     * title.
     */
    @Override
    public int getShortTitleId() {
        return getTitleId();
    }

    @Override
    public String getShortTitle() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public abstract int getTitleId();

    @Override
    public boolean getHomeUpEnabled() {
        return false;
    }

    @Override
    public View getTitleView() {
        return null;
    }
}
