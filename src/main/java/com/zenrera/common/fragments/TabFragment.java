/*
 * Hosts a stack of InTabFragments in its child fragment manager, all under one tag in the content
 * container. Each back stack entry is named by its index, so moveToBack and moveToHome can pop by
 * name. onCreateView starts the first child when the stack is empty, and later children come from
 * startFragment, which will not commit while the activity is inactive unless the state check is
 * turned off. The class also passes option menu clicks and action bar titles to the top child, and
 * it holds the flag InTabFragment reads to suppress animations while detaching.
 */
package com.zenrera.common.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.BaseFragment;
import com.zenrera.europaplustv.CommonDefs;
import com.zenrera.europaplustv.MainActivity;
import com.zenrera.europaplustv.R;

public class TabFragment extends BaseFragment
{
    private ActionBarController mActionBarController = null;

    /**
     * Every child is added with this tag, and getTopFragment looks children up by it.
     */
    private final static String TAG_INTAB = "intab";
    private ViewGroup mView = null;

    private FragmentManager.OnBackStackChangedListener mBackStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
        }
    };
    /**
     * Set in onAttach, which requires the host to be a MainActivity.
     */
    private MainActivity mActivity = null;

    public TabFragment() {
    }

    public void startFragment(InTabFragment fragment) {
        startFragment(fragment, true, true);
    }

    public void startFragment(InTabFragment fragment, boolean animation, boolean addToBackStack) {
        startFragment(fragment, animation, addToBackStack, true);
    }


    /**
     * A null base activity always stops the start; an inactive activity, checked through both
     * getBaseActivity and mActivity, stops it only when withCheckState is set.
     */
    public void startFragment(InTabFragment fragment, boolean animation, boolean addToBackStack, boolean withCheckState) {
        Log.i("Fragments", "Try start fragment: " + fragment.getClass().getName()  + ", checkState: " + withCheckState);

        final IBaseActivity baseAct = getBaseActivity();

        if(baseAct == null || (withCheckState && baseAct.isInactive())) {
            Log.i("Fragments", "Start fragment in inactive state: " + fragment.getClass().getName());
            return;
        }

        if(mActivity != null) {
            if(mActivity.isInactive() && withCheckState) {
                Log.i("Fragments", "Staagment in an inactive state: " + fragment.getClass().getName());
                return;
            }
        }

        final FragmentManager man = getChildFragmentManager();
        FragmentTransaction transaction = man.beginTransaction();

        int animBackStack = 0;

        if (animBackStack != 0) {
            transaction.setCustomAnimations(R.anim.tab_stack_enter, R.anim.tab_stack_exit, R.anim.tab_stack_pop_enter, R.anim.tab_stack_pop_exit);
        } else {
            transaction.setCustomAnimations(0, 0, 0, 0);
        }

        Log.d("TabFragment", "before_BackStackEntryCount= " + man.getBackStackEntryCount());

        // With the flag set, earlier children stay in the container under the new one; without it,
        // the new child replaces them. Popping the entry brings them back in both cases.
        if(CommonDefs.SAVE_FIRST_IN_TAB_FRAGMENT) {
            transaction.add(R.id.content, fragment, TAG_INTAB);
            Log.d("TabFragment", "add");
        }
        else {
            transaction.replace(R.id.content, fragment, TAG_INTAB);
            Log.d("TabFragment", "replace");
        }

        // The child's title ids become the breadcrumb titles of the back stack entry.
        transaction.setBreadCrumbTitle(fragment.getTitleId());
        transaction.setBreadCrumbShortTitle(fragment.getShortTitleId());

        // back stack entries are named by their index so moveToBack/moveToHome can pop to them
        if(addToBackStack)
            transaction.addToBackStack(String.valueOf(man.getBackStackEntryCount()));

        // commit is asynchronous; onCreateView calls executePendingTransactions right after it so
        // the first child exists at once.
        transaction.commit();
    }

    /**
     * Pops to the entry named stackSize - 2 without POP_BACK_STACK_INCLUSIVE, so that entry stays
     * and only the top one goes. With 3 entries named 0, 1 and 2, it pops to 1 and leaves 2
     * entries. The root entry 0 is never popped, and the method returns false with fewer than two
     * entries.
     */
    public boolean moveToBack() {
        boolean moved = false;
        final FragmentManager man = getChildFragmentManager();

        int stackSize = man.getBackStackEntryCount();

        Log.d("TabFragment", "pop stackSize= " + stackSize);

        if(stackSize >= 2) {
            man.popBackStack(String.valueOf(stackSize - 2), 0);
            Log.d("TabFragment", "pop>>> pop to " + (stackSize - 2));
            moved = true;
        }

        return moved;
    }

    /**
     * Pops everything above entry 0 and keeps the root child; callback true queues the pop, while
     * false runs it at once. Returns false with fewer than two entries, since nothing sits above
     * the root.
     */
    public boolean moveToHome(boolean callback) {
        boolean mv = false;
        final FragmentManager man = getChildFragmentManager();

        if(man.getBackStackEntryCount() >= 2) {
            if(callback) {
                man.popBackStack(String.valueOf(0), 0);
            }
            else {
                man.popBackStackImmediate(String.valueOf(0), 0);
            }

            mv = true;
        }

        return(mv);
    }

    public int getStackEntryCount() {
        final FragmentManager man = getChildFragmentManager();
        return(man.getBackStackEntryCount());
    }

    public InTabFragment getTopChildFragment() {
        return getTopFragment();
    }

    /**
     * Starts the first child only when the child back stack is empty, so a restored stack never
     * gets a second root. That child is started without animation and added to the back stack,
     * becoming entry 0, the entry moveToHome returns to.
     */
    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState, InTabFragment firstFragment, int viewId, boolean withCheckState) {
        mView = (ViewGroup)inflater.inflate(viewId, null);

        final FragmentManager man = getChildFragmentManager();

        if(man.getBackStackEntryCount() == 0 && firstFragment != null) {
            startFragment(firstFragment,  false, true, withCheckState);
            man.executePendingTransactions();
        }

        return mView;
    }

    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState, InTabFragment firstFragment) {
        return onCreateView(inflater, savedInstanceState, firstFragment, R.layout.fragment_tab, true);
    }

    protected View onCreateView(LayoutInflater inflater, Bundle savedInstanceState, InTabFragment firstFragment, boolean withCheckState) {
        return onCreateView(inflater, savedInstanceState, firstFragment, R.layout.fragment_tab, withCheckState);
    }

    /**
     * Casting to MainActivity throws ClassCastException for any other host; the controller is
     * fetched here and fetched again in onActivityCreated.
     */
    @Override
    public void onAttach(Activity activity) {
        mActivity = (MainActivity)activity;
        mActionBarController = mActivity.getActionBarController();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered on the child fragment manager, so it hears only changes to this tab's own
        // stack.
        getChildFragmentManager().addOnBackStackChangedListener(mBackStackListener);
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The top fragment's own items come from the child fragment manager, which builds the menu
        // of every child that set setHasOptionsMenu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only the top child gets the click, and only if it turned on its options menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final InTabFragment fragment = getTopFragment();

        if(fragment != null && fragment.getHasOptionMenu()) {
            return fragment.onOptionsItemSelected(item);
        }

        return false;
    }

    /**
     * Returns null once detached from the activity, and otherwise the child registered under
     * TAG_INTAB.
     */
    protected InTabFragment getTopFragment() {
        return((this.getActivity() == null) ? null : (InTabFragment)getChildFragmentManager().findFragmentByTag(TAG_INTAB));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        mActionBarController = mActivity.getActionBarController();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start turns animations back on after prepareToDeattach turned them off.
        mShouldDisableAnimation = false;
    }

    /**
     * Sends the top child's logo and titles to the action bar controller; it does nothing without
     * a controller or a child.
     */
    public void updateActionBar() {
        if(mActionBarController != null) {
            FragmentManager man = getChildFragmentManager();
            final InTabFragment top = getTopFragment();

            if(top != null) {
                mActionBarController.show(top);
            }
        }
    }

    public void prepareToAttach() {
    }

    private boolean mShouldDisableAnimation = false;

    /**
     * InTabFragment.onCreateAnimation reads this flag and returns a zero-duration animation until
     * the next onStart.
     */
    public void prepareToDeattach() {
        mShouldDisableAnimation = true;
    }

    public void deattachCompleted() {
    }

    public boolean isShouldDisableAnimation() {
        return mShouldDisableAnimation;
    }
}
