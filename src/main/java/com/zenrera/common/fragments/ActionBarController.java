/*
 * Keeps tab navigation state for one MainActivity and switches fragments between tabs through
 * listener callbacks. getInstance builds a controller tied to the activity's support
 * FragmentManager and stores it in a static field; after destroy clears the activity, the guarded
 * methods do nothing or return defaults. Tabs are NaviSpec objects held in an inner TabsController
 * list. Selecting a tab by position asks that spec's ItemListener, and the position is recorded
 * only when the listener returns true. changeFragment runs the deselect-old, select-new sequence
 * in one FragmentTransaction and remembers the last spec so it can detect a reselection.
 */
package com.zenrera.common.fragments;

import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.MainActivity;

import java.util.ArrayList;

public class ActionBarController
{
    /**
     * Supplies a screen's logo, titles and flags; show(LogoTitleProvider) reads these getters, and
     * InTabFragment implements this interface so each child fragment can describe itself.
     */
    public interface LogoTitleProvider
    {
        public int getTitleId();
        public View getTitleView();
        public int getShortTitleId();
        public String getShortTitle();
        public String getTitle();
        public int getLogoId();
        public boolean getShowList();
        public boolean getHomeUpEnabled();
        public boolean showOnFakeBar();
    }

    public static final int TUTORIAL_LIST_ITEM = 4;

    private MainActivity mActivity;
    private FragmentManager mFragmentManager;
    private TabsController mTabsController = null;
    private Handler mHandler = new Handler();

    /**
     * Last spec that changeFragment switched to, null before the first switch; it is compared by
     * reference to tell a reselection from a switch.
     */
    private NaviSpec mLastSpec = null;

    /**
     * Holds the controller built by the latest getInstance call; each call replaces it.
     */
    private static ActionBarController sInstance = null;

    /**
     * Position last confirmed by a listener in setSelectedTabItem; it stays -1 until a selection
     * succeeds.
     */
    private int mCurrentPosition = -1;

    private ActionBarController() {
    }

    /**
     * Not a cached lookup: every call constructs a new controller bound to the given activity, so
     * earlier instances keep their own tab lists and last spec.
     */
    public static ActionBarController getInstance(MainActivity activity) {
        sInstance = new ActionBarController();
        sInstance.setup(activity);
        return sInstance;
    }

    private void setup(MainActivity activity) {
        mActivity = activity;
        mFragmentManager = activity.getSupportFragmentManager();
    }

    public void setDisplayHomeAsUpEnabled(boolean st) {
    }

    /**
     * After this, the methods that check mActivity stop acting: tab adds and selections are
     * dropped, getListItemSelected returns 0 and changeFragment only logs.
     */
    public void destroy() {
        mActivity = null;
    }

    public void show(int iconResId, int titleResId, boolean showIcon) {
    }

    public void show(final LogoTitleProvider prov) {
        if(mActivity != null) {
            prov.getLogoId();
            prov.getHomeUpEnabled();
            prov.getTitleId();
            prov.getTitle();
            prov.getTitleView();
            prov.showOnFakeBar();
        }
    }

    public void setListNavigation() {
        if(mActivity == null) {
            return;
        }
    }

    /**
     * The tab list is created on the first add. Specs keep their insertion order, and that order
     * sets the positions used by setTabItemSelected; adding the same spec twice gives it two
     * positions.
     */
    public void addTabItem(NaviSpec spec) {
        if(mActivity != null) {
            if(mTabsController == null)
                mTabsController = new TabsController();

            mTabsController.addTabItem(spec);
        }
    }

    public void setTabItemSelected(int pos) {
        setTabItemSelected(pos, true);
    }

    public void setTabItemSelected(int pos, boolean postSelection) {
        setTabItemSelected(pos, true, false);
    }

    /**
     * Positions at or past the tab count are ignored. When hasFragment is set, the current
     * position is passed on as the previous fragment id; for example, after tab 2 was accepted,
     * selecting tab 0 passes 2.
     */
    public void setTabItemSelected(int pos, boolean hasCheckState, boolean hasFragment) {
        if(mActivity != null && mTabsController != null) {
            if(mTabsController.getTabsCount() > pos) {
                Integer prevFragm = null;
                if(hasFragment)
                    prevFragm = getListItemSelected();

                mTabsController.setSelectedTabItem(pos, hasCheckState, prevFragm);
            }
        }
    }

    /**
     * Returns 0 when detached from the activity, -1 before any listener accepted a selection, and
     * otherwise the last accepted position.
     */
    public int getListItemSelected() {
        if(mActivity == null)
            return 0;

        return mCurrentPosition;
    }

    public void setLogoId(int id) {
    }

    /**
     * Returns true only when it switched to a different spec. A reselection, an inactive or
     * finishing activity, or a null activity all return false.
     */
    public boolean changeFragment(NaviSpec spec, boolean checkState, Integer prevFragmentId) {
        boolean needWork = false;

        if(spec != null && spec.mTag != null)
            Log.i("Fragments", "TabsManager> change to tab: " + spec.mTag + ", withCheckState: " + checkState);

        if(mActivity != null && !mActivity.isFinishing()) {
            // With checkState set, a paused or state-saved activity is refused, because the
            // support library throws on a commit made after onSaveInstanceState.
            if(checkState && mActivity.isInactive()) {
                Log.i("Fragments", "TabsManager> activity is not Active!");
            }
            else {
                // Same object means reselection. It gets its own transaction, which
                // executePendingTransactions runs synchronously.
                if(mLastSpec == spec) {

                    if(spec.mListener != null) {
                        spec.mListener.onTabPrepareToReselect(spec);
                        FragmentTransaction ft = mFragmentManager.beginTransaction();
                        spec.mListener.onTabReselected(spec, ft);
                        ft.commit();
                        mFragmentManager.executePendingTransactions();
                    }
                }
                else {

                    FragmentTransaction ft;

                    // The old spec gets its prepare callbacks before the transaction exists, so
                    // onTabPrepareToDeattach receives null for it.
                    if(mLastSpec != null) {
                        if(mLastSpec.mListener != null) {
                            mLastSpec.mListener.onTabPrepareToDeattach(mLastSpec, null);
                        }
                    }

                    if(mLastSpec != null) {
                        if(mLastSpec.mListener != null) {
                            mLastSpec.mListener.onTabPrepareToReselect(mLastSpec);
                        }
                    }

                    // One transaction carries both the old tab's unselect and the new tab's
                    // select, so they commit together; the new listener also receives
                    // prevFragmentId.
                    ft = mFragmentManager.beginTransaction();

                    if(mLastSpec != null) {
                        if(mLastSpec.mListener != null) {
                            mLastSpec.mListener.onTabUnselected(mLastSpec, ft);
                        }
                    }

                    if(spec.mListener != null) {
                        spec.mListener.onTabSelected(spec, ft, prevFragmentId);
                    }

                    // commit only schedules the transaction, and nothing here forces it to run, so
                    // onTabCompletionDeattach may run before the fragments actually change.
                    ft.commit();

                    if(mLastSpec != null) {
                        if(mLastSpec.mListener != null) {
                            mLastSpec.mListener.onTabCompletionDeattach(mLastSpec);
                        }
                    }

                    // Recorded only after the commit, so a later call with this same spec takes
                    // the reselect path.
                    mLastSpec = spec;
                    needWork = true;
                }
            }
        }
        else {
            Log.i("Fragments", "TabsManager> Activity finishing or destroyed!");
        }

        return(needWork);
    }

    public void show(FragmentManager man) {
        if(mActivity != null) {
            if(man != null) {
                int cnt = man.getBackStackEntryCount();

                if(cnt != 0) {
                    FragmentManager.BackStackEntry ent = man.getBackStackEntryAt(cnt - 1);
                }
            }
        }
    }

    /**
     * Owns the ordered tab list; as an inner class it reads the outer mActivity and writes
     * mCurrentPosition.
     */
    private class TabsController
    {
        private ArrayList<NaviSpec> mTabs = new ArrayList<NaviSpec>();

        public TabsController() {
        }

        public void addTabItem(NaviSpec spec) {
            mTabs.add(spec);
        }

        public int getTabsCount() {
            return mTabs.size();
        }


        /**
         * The caller must already have checked pos against getTabsCount. The position is recorded
         * only when the boolean onTabSelected returns true, so a spec with no listener is never
         * recorded.
         */
        public void setSelectedTabItem(int pos, boolean hasCheckState, Integer prevFragmentId) {
            if(mActivity == null)
                return;

            final NaviSpec spec = mTabs.get(pos);

            if(spec.mListener != null) {
                if(spec.mListener.onTabSelected(spec, hasCheckState, prevFragmentId)) {
                    mCurrentPosition = pos;
                }
            }
        }
    }


    /**
     * Describes one tab: a tag used in logs, icon and title resource ids, and the listener that
     * changeFragment and setSelectedTabItem call. As a non-static inner class it can only be
     * created through an ActionBarController instance, and its setters return this for chaining.
     */
    public class NaviSpec
    {

        private int mIconID = 0;
        private int mTitleID = 0;
        private String mTag = null;
        private ItemListener mListener = null;

        public NaviSpec(String tag) {
            mTag = tag;
        }

        public NaviSpec setListener(ItemListener listener) {
           mListener = listener;
           return(this);
        }

        public NaviSpec setIndicator(int iconId, int titleId) {
            mIconID = iconId;
            mTitleID = titleId;
            return(this);
        }

        public NaviSpec setIcon(int iconId) {
            mIconID = iconId;
            return(this);
        }

        public NaviSpec setTitle(int titleId) {
            mTitleID = titleId;
            return(this);
        }


    }

    /**
     * changeFragment calls the methods that take a FragmentTransaction. Of the boolean methods,
     * this class calls only the three-argument onTabSelected, from setSelectedTabItem.
     */
    public interface ItemListener
    {
        public void onTabPrepareToDeattach(NaviSpec spec, FragmentTransaction ft);
        public void onTabCompletionDeattach(NaviSpec spec);
        public void onTabPrepareToReselect(NaviSpec spec);
        public void onTabReselected(NaviSpec spec, FragmentTransaction ft);
        public void onTabSelected(NaviSpec spec, FragmentTransaction ft, Integer currentFragmentId);
        public void onTabUnselected(NaviSpec spec, FragmentTransaction ft);

        public boolean onTabReselected(NaviSpec spec);
        public boolean onTabSelected(NaviSpec spec);
        public boolean onTabSelected(NaviSpec spec, boolean hasCheckState, Integer currentFragmentId);
        public boolean onTabUnselected(NaviSpec spec);
    }
}
