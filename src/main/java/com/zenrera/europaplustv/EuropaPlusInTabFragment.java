/*
 * Base fragment for in-tab screens: it sets up a shared top bar from overridable hooks, routes
 * that bar's taps to MainActivity, and can keep its root view across view destruction. When
 * CommonDefs.SAVE_FIRST_IN_TAB_FRAGMENT_STATIC_VIEW and shouldSupportSaveView() both hold,
 * onDestroyView stores mView in mSavedView, and the next onCreateView detaches that view, returns
 * it and reapplies the sliding-menu flag. Subclasses assign mView and override the protected
 * hooks, which setupUI reads to choose between back and menu buttons and between a text title and
 * a logo. A stack of previous fragment ids is kept for callers that navigate back.
 */
package com.zenrera.europaplustv;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrera.common.fragments.InTabFragment;
import com.zenrera.europaplustv.tool.Utils;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import junit.framework.Assert;

public class EuropaPlusInTabFragment extends InTabFragment implements View.OnClickListener{
    public static final String PREV_FRAGMENT_ATTRIBUTE_KEY = "prev_fragment_id";
    /**
     * Root view assigned by subclasses; onDestroyView stores it when view saving is on.
     */
    protected View mView = null;
    /**
     * View kept from the last onDestroyView; onCreateView hands it back once and then clears it.
     */
    protected View mSavedView = null;
    /**
     * Becomes true once a saved view has been reused and is not cleared in this class.
     */
    protected boolean mIsUsedSavedView = false;
    /**
     * Used as a stack: the last element is the top.
     */
    private ArrayList<Integer> mPrevFragmentsStack = new ArrayList<Integer>();

    /**
     * Returns null unless a saved view exists, so a subclass must inflate its own layout on null.
     * The saved view is first removed from its old parent, because a view that still has a parent
     * cannot be added to another container.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if ((CommonDefs.SAVE_FIRST_IN_TAB_FRAGMENT_STATIC_VIEW) && (shouldSupportSaveView())) {
            if (mSavedView != null) {
                ViewGroup vp = (ViewGroup) mSavedView.getParent();
                if (vp != null)
                    vp.removeView(mSavedView);
                view = mSavedView;
                mSavedView = null;
                mIsUsedSavedView = true;

                // Reapplies this fragment's sliding-menu flag, as setupUI does.
                updateParams();
            }
        }
        return view;
    }

    private void displayFullscreenAdDelayed(){
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.getInstance().displayFullscreenAd();
                    }
            }, 500);
    }

    public void onDestroyView() {
        super.onDestroyView();
        if ((CommonDefs.SAVE_FIRST_IN_TAB_FRAGMENT_STATIC_VIEW) && (shouldSupportSaveView())) {
            // A null mView also clears any older saved view, so a stale one is not reused.
            if (mView == null) {
                mSavedView = null;
            } else {
                mSavedView = mView;
            }
        }
    }

    public void onResume() {
        super.onResume();
        if (CommonDefs.DEBUG_MEMORY_USING) {
            Utils.showMemoryAllocatedDump();
        }
        if (CommonDefs.ENABLE_FLURRY_TRACK_PAGE_VIEWS) {
            FlurryAgent.onPageView();
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Reads each hook once. A positive back logo id shows the back button and hides the menu
     * button; otherwise menu visibility follows shouldShowMenuButton. A positive title string id
     * takes priority over the logo: the defaults (title 0, logo ic_logo) show the logo icon and
     * hide the text.
     */
    protected void setupUI(View view, Bundle savedInstanceState) {
        View topBar = view.findViewById(getTopBarId());
        boolean shouldShowTopBar = shouldShowTopBar();
        if (!shouldShowTopBar) {
            topBar.setVisibility(View.GONE);
        } else {
            // Fails with an assertion error when the bar should be shown but the layout lacks it.
            if (topBar == null)
                Assert.assertTrue("Trying show top bar: top bar not included in layout!", false);
            final View backButton = topBar.findViewById(R.id.button_back);
            final ImageView backButtonIcon = (ImageView)topBar.findViewById(R.id.icon_back);
            final View menuButton = topBar.findViewById(R.id.button_menu);
            final View favoritesButton = topBar.findViewById(R.id.button_favorites);
            final ImageView titleIcon = (ImageView)topBar.findViewById(R.id.icon_title);
            final TextView titleTextView = (TextView)topBar.findViewById(R.id.title_text_view);

            final boolean shouldShowMenuButton = shouldShowMenuButton();
            final boolean shouldShowFavoritesButton = shouldShowFavoritesButton();
            final int topBarLogoId = getTopBarLogoId();
            final int topBarTitleId = getTopBarTitleId();
            final int backButtonLogoId = getBackLogoId();
            final boolean isSlidingEnabled = isSlidingMenuSlidingEnabled();

            if (backButtonLogoId > 0) {
                backButtonIcon.setImageResource(backButtonLogoId);
                backButton.setVisibility(View.VISIBLE);
                menuButton.setVisibility(View.GONE);
            } else {
                backButton.setVisibility(View.GONE);
                menuButton.setVisibility(shouldShowMenuButton ? View.VISIBLE : View.GONE);
            }
            // INVISIBLE rather than GONE, so the favorites button keeps its space in the bar.
            favoritesButton.setVisibility(shouldShowFavoritesButton? View.VISIBLE: View.INVISIBLE);
            if (topBarTitleId > 0) {
                titleTextView.setText(topBarTitleId);
                titleTextView.setVisibility(View.VISIBLE);
                titleIcon.setVisibility(View.GONE);
            } else {
                titleTextView.setVisibility(View.GONE);
                if (topBarLogoId > 0) {
                    titleIcon.setImageResource(topBarLogoId);
                    titleIcon.setVisibility(View.VISIBLE);
                } else {
                    titleIcon.setVisibility(View.GONE);
                }
            }
            getMainActivity().getSlidingMenu().setSlidingEnabled(isSlidingEnabled);

            backButton.setOnClickListener(this);
            menuButton.setOnClickListener(this);
            favoritesButton.setOnClickListener(this);
            // The icons share this listener, and onClick maps each icon id to the same action as
            // its button.
            topBar.findViewById(R.id.icon_menu).setOnClickListener(this);
            topBar.findViewById(R.id.icon_favorites).setOnClickListener(this);
            topBar.findViewById(R.id.icon_back).setOnClickListener(this);
            topBar.findViewById(R.id.title_container).setOnClickListener(this);
        }
    }

    public MainActivity getMainActivity() {
        return (MainActivity)getActivity();
    }

    /**
     * Default answers that subclasses override.
     */
    public boolean getShowList() {
        return false;
    }

    public boolean showOnFakeBar() {
        return false;
    }

    public boolean onOptionsItemSelected(int itemID) {
        return false;
    }

    public int getTitleId() {
        return 0;
    }

    public int getLogoId() {
        return 0;
    }


    public void onClick(View v) {
        MainActivity mainActivity = getMainActivity();
        // Taps are ignored when the fragment has no activity or the activity reports itself
        // inactive.
        if (mainActivity == null || mainActivity.isInactive()) {
            return;
        }

        switch(v.getId()) {
            case R.id.icon_back:
            case R.id.button_back: {
                mainActivity.onBackButton(true);
                break;
            }
            case R.id.icon_menu:
            case R.id.button_menu: {
                mainActivity.onMenuButtonClick();
                break;
            }
            case R.id.icon_favorites:
            case R.id.button_favorites: {
                mainActivity.onFavoritesButtonClick();
                break;
            }
        }
    }

    public void prepareToAttach() {
    }

    /**
     * Null ids are never stored, so a null from getPrevFragmentInStack always means the stack is
     * empty.
     */
    public void addToPrevFragmentsStack(final Integer fragmentId) {
        if (fragmentId != null) {
            mPrevFragmentsStack.add(fragmentId);
        }
    }

    /**
     * Does nothing on an empty stack.
     */
    public void popPrevFragmentsStack() {
        if (mPrevFragmentsStack.size() > 0) {
            mPrevFragmentsStack.remove(mPrevFragmentsStack.size() - 1);
        }
    }

    public Integer getPrevFragmentInStack() {
        return mPrevFragmentsStack.size() > 0 ? mPrevFragmentsStack.get(mPrevFragmentsStack.size() - 1) : null;
    }

    /**
     * Hook defaults read by setupUI: top bar shown with the menu and favorites buttons, the app
     * logo as title, no back button, and sliding allowed.
     */
    protected int getTopBarId() {
        return R.id.topBar;
    }

    protected boolean shouldShowTopBar() {
        return true;
    }

    protected boolean shouldShowMenuButton() {
        return true;
    }

    protected boolean shouldShowFavoritesButton() {
        return true;
    }

    protected int getTopBarLogoId() {
        return R.drawable.ic_logo;
    }

    protected int getTopBarTitleId() {
        return 0;
    }

    protected int getBackLogoId() {
        return 0;
    }

    protected boolean isSlidingMenuSlidingEnabled()  {
        return true;
    }

    protected boolean shouldSupportSaveView() {
        return true;
    }

    /**
     * Runs only when canScrollToTop is true and getRootListView returns a list; by default it
     * returns null, so nothing happens. From Honeycomb on, row 0 is smoothly aligned to the top.
     * On Froyo up to Honeycomb, if the first visible row is past 0 it scrolls to 0; otherwise it
     * scrolls to lastVisible - firstVisible - 2, so first 0 and last 9 give 7. Below Froyo nothing
     * happens.
     */
    protected void tapOnTitleContainer() {
        if (canScrollToTop()) {
            final ListView lv = getRootListView();
            if (lv != null) {
                int p = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    lv.smoothScrollToPositionFromTop(p, 0);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    int firstVisible = lv.getFirstVisiblePosition();
                    int lastVisible = lv.getLastVisiblePosition();
                    if (p < firstVisible) {
                        lv.smoothScrollToPosition(p);
                    } else {
                        lv.smoothScrollToPosition(p + lastVisible - firstVisible - 2);
                    }
                }
            }
        }
    }

    protected boolean canScrollToTop() {
        return true;
    }

    protected ListView getRootListView() {
        return null;
    }

    private void updateParams() {
        getMainActivity().getSlidingMenu().setSlidingEnabled(isSlidingMenuSlidingEnabled());
    }
}
