/*
 * Hosts the left sliding-menu panel, whose content area switches between a menu child fragment and
 * a search child fragment. An autocomplete search field sits above that area.
 * updateCurrentContentMode is the one path for switching: it swaps the child in contentContainer,
 * shows the back button only in search mode, and tells MainActivity whether the menu should be
 * fullscreen. onOpen and onClose add and remove a touch hook and a layout listener; the layout
 * listener tracks whether the keyboard is visible, and the touch hook uses that to dismiss the
 * keyboard. Typing, the IME search action and picked suggestions all pass the query on to the
 * search fragment.
 */
package com.zenrera.europaplustv;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zenrera.common.tools.Log;
import com.zenrera.europaplustv.SearchWrappedFragment.SegmentType;
import com.zenrera.europaplustv.view.BiographiesAutocompleteAdapter;
import com.zenrera.europaplustv.view.Typefaces;

public class LeftMenuContainerFragment extends BaseFragment {

    public static final int CONTENT_MODE_MENU = 0;
    public static final int CONTENT_MODE_SEARCH = 1;

    private static final String TAG_CONTENT_TAB = "content_tab";

    /**
     * Starts at -1, matching neither mode, so the first updateCurrentContentMode call from setupUi
     * is not skipped as a repeat.
     */
    private int mCurrentContentMode = -1;
    private boolean mShouldForceShowSearchMode = false;

    private SearchWrappedFragment mSearchFragment;
    private MenuFragment mMenuFragment;

    private AutoCompleteTextView mSearchField;
    private Button mBackButton;

    /**
     * When true, entering search mode fills the field from mSearchQueryFromBannerDetailsFragment
     * instead of sending the field's current text; showForceSearchMode sets it and onOpen clears
     * it.
     */
    private boolean mShouldRecoveryLastSearchView = false;
    private boolean mShouldSilentChangeSearchText = false;
    private String mSearchQueryFromBannerDetailsFragment = null;

    View mView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because setupUi, the layout listener and onOpen/onClose all read it, so
        // those need onCreateView to have run first.
        mView = inflater.inflate(R.layout.fragment_left_menu_container, null, false);

        setupUi(mView, savedInstanceState);

        return mView;
    }

    public void onOpen() {
        // Clearing the text fires onTextChanged, which can push an empty query to an existing
        // search fragment.
        mSearchField.setText("");
        mShouldRecoveryLastSearchView = false;

        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().registerFragmentOnTouchListener(mTouchDispatchListener);
        // Added on every open and removed in onClose, so calls must stay paired or the listener is
        // added more than once.
        mView.getViewTreeObserver().addOnGlobalLayoutListener(mContainerLayoutListener);
    }

    public void onClose() {
        if (mMenuFragment != null)
            mMenuFragment.onClose();
        if (MainActivity.getInstance() != null)
            MainActivity.getInstance().unregisterFragmentOnTouchListener(mTouchDispatchListener);
        // API 16 renamed the removal method; older devices need the deprecated spelling.
        if (Build.VERSION.SDK_INT >= 16)
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(mContainerLayoutListener);
        else
            mView.getViewTreeObserver().removeGlobalOnLayoutListener(mContainerLayoutListener);
    }

    /**
     * Resets to the menu so the next open starts there; the state-loss check still applies, so
     * this does nothing while the activity is inactive.
     */
    public void onClosed() {
        updateCurrentContentMode(CONTENT_MODE_MENU);
    }

    private MainActivity.FragmentOnTouchListener mTouchDispatchListener = new MainActivity.FragmentOnTouchListener() {

        public boolean onTouch(MotionEvent ev) {
            View view = getActivity().getCurrentFocus();
            if (view instanceof EditText) {
                View w = getActivity().getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts raw screen coordinates into the focused view's parent space: x = rawX +
                // left - screenX. Example: left 20, screen x 120, tap at rawX 110 gives x 10,
                // which is below left and counts as outside.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                // Only a press outside the focused field while the keyboard is up is consumed
                // (true); otherwise false lets the event dispatch normally.
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        && (x < w.getLeft() || x >= w.getRight()
                        || y < w.getTop() || y > w.getBottom())) {
                    if (mKeyboardShowed) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    private boolean mKeyboardShowed = false;

    private OnGlobalLayoutListener mContainerLayoutListener = new OnGlobalLayoutListener() {

        public void onGlobalLayout() {
            Rect r = new Rect();
            mView.getWindowVisibleDisplayFrame(r);
            // Root height minus the visible frame height; with root 1920 and visible 1200 the
            // difference is 720, above the 100-pixel cutoff, so the keyboard counts as shown. The
            // cutoff is in raw pixels, not dp.
            int heightDiff = mView.getRootView().getHeight() - (r.bottom - r.top);

            Log.d("Height", heightDiff + "//");
            if (heightDiff > 100)
                mKeyboardShowed = true;
            else mKeyboardShowed = false;
        }
    };

    public void hideKeyboard() {
        if (getBaseActivity() != null && getBaseActivity().isActive() && mSearchField != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(mSearchField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Stores the query and sets the recovery flag before switching so the search branch can apply
     * them. If search mode is already current, the switch returns early and the field is not
     * updated.
     */
    public void showForceSearchMode(String searchQuery) {
        mShouldForceShowSearchMode = true;
        mShouldRecoveryLastSearchView = true;
        mSearchQueryFromBannerDetailsFragment = searchQuery;
        updateCurrentContentMode(CONTENT_MODE_SEARCH);
    }

    public void setForceMenuMode() {
        updateCurrentContentMode(CONTENT_MODE_MENU);
    }

    private SearchWrappedFragment.SearchWrappedFragmentListener mSearchFragmentListener = new SearchWrappedFragment.SearchWrappedFragmentListener() {

        @Override
        public void segmentTypeChanged(SegmentType type) {
            mSearchField.dismissDropDown();

            // A threshold of 1 shows suggestions from the first character in the BIO segment; 100
            // characters keeps the dropdown hidden for ordinary queries in other segments.
            if (!CommonDefs.SEARCH_SHOW_SUGGESTIONS_FOR_ALL_TYPES) {
                if (type == SegmentType.BIO)
                    mSearchField.setThreshold(1);
                else mSearchField.setThreshold(100);
            }
        }

        @Override
        public String getCurrentSearchQuery() {
            // Returns null if asked before setupUi has found the field.
            return mSearchField == null ? null : mSearchField.getText().toString();
        }
    };

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// UI
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void setupUi(View view, Bundle savedInstanceState) {
        // Uses mView rather than the view parameter; both are the same object when called from
        // onCreateView.
        mBackButton = (Button) mView.findViewById(R.id.buttonBack);
        mBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (MainActivity.getInstance() != null)
                    MainActivity.getInstance().getSlidingMenu().toggle();
            }
        });

        // Search field

        mSearchField = (AutoCompleteTextView) mView.findViewById(R.id.autocompleteSearchField);
        mSearchField.setTypeface(Typefaces.getTypeface(getActivity(), "HelveticaNeueLight"));
        mSearchField.setPaintFlags(mSearchField.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        BiographiesAutocompleteAdapter autocompleteAdapter = new BiographiesAutocompleteAdapter(getActivity(), R.layout.inc_bio_search_suggestion);
        mSearchField.setAdapter(autocompleteAdapter);

        mSearchField.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideKeyboard();
                // Assumes the autocomplete adapter's items are Strings; another item type would
                // throw ClassCastException here.
                String value = (String) parent.getItemAtPosition(position);

                if (mSearchFragment != null)
                    mSearchFragment.setSearchString(value, 0);
            }
        });

        // Sets the same startup threshold that segmentTypeChanged uses for non-BIO segments.
        if (!CommonDefs.SEARCH_SHOW_SUGGESTIONS_FOR_ALL_TYPES)
            mSearchField.setThreshold(100);

        OnEditorActionListener editListener = new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;

                // Only the search action is handled; any other action returns false so the default
                // editor handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    mSearchField.dismissDropDown();
                    if (mSearchFragment != null && mSearchField.getText() != null)
                        mSearchFragment.setSearchString(mSearchField.getText().toString(), 0);

                    consumed = true;
                }

                return consumed;
            }
        };
        mSearchField.setOnEditorActionListener(editListener);
        mSearchField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus callbacks can arrive after the fragment is detached, when mode switching
                // would fail.
                if (!isAdded())
                    return;

                // Gaining focus switches to search only while the sliding menu is open.
                if (hasFocus && MainActivity.getInstance() != null
                        && MainActivity.getInstance().getSlidingMenu().isMenuShowing()) {
                    updateCurrentContentMode(CONTENT_MODE_SEARCH);
                }
            }
        });

        mSearchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The BIO segment never gets live text updates; it relies on a picked suggestion
                // or the search action. When suggestions are on for all types, live updates also
                // need the delay flag.
                if (mSearchFragment != null) {
                    if (CommonDefs.SEARCH_SHOW_SUGGESTIONS_FOR_ALL_TYPES) {
                        if (CommonDefs.SEARCH_SHOW_UPDATED_WITH_DELAY
                                && mSearchFragment.getCurrentSegmentType() != SegmentType.BIO)
                            mSearchFragment.setSearchString(s.toString());
                    } else if (mSearchFragment.getCurrentSegmentType() != SegmentType.BIO)
                        mSearchFragment.setSearchString(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Skips the activity-active check so the first menu can be placed during creation; it
        // still returns if no MainActivity instance exists.
        updateCurrentContentMode(CONTENT_MODE_MENU, false);
    }

    private void updateCurrentContentMode(int contentMode) {
        updateCurrentContentMode(contentMode, true);
    }

    /**
     * The no-argument overload passes true, so later switches are dropped while the activity is
     * inactive.
     */
    private void updateCurrentContentMode(int contentMode, boolean withCheckStateLoss) {
        if (mCurrentContentMode == contentMode)
            return;
        if (MainActivity.getInstance() == null
                || (withCheckStateLoss && !MainActivity.getInstance().isActive())) {
            return;
        }

        // The mode is saved only after the guards pass, so a dropped switch can be retried later.
        mCurrentContentMode = contentMode;
        mBackButton.setVisibility(mCurrentContentMode == CONTENT_MODE_SEARCH ? View.VISIBLE
                : View.GONE);

        Log.d("Search", "Change mode to: " + (mCurrentContentMode == CONTENT_MODE_SEARCH ? "search" : "menu"));

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Each switch goes on the child back stack.
        ft.addToBackStack(null);
        if (mCurrentContentMode == CONTENT_MODE_MENU) {
            // Child fragments are created lazily and then reused across switches, which keeps
            // their state.
            if (mMenuFragment == null) {
                mMenuFragment = new MenuFragment();
            }

            ft.replace(R.id.contentContainer, mMenuFragment, TAG_CONTENT_TAB);

            MainActivity.getInstance().updateFullscreenMenu(false);
        } else {
            if (mSearchFragment == null) {
                mSearchFragment = new SearchWrappedFragment();
                // The listener is attached once, when the search fragment is created.
                mSearchFragment.setListener(mSearchFragmentListener);
            }

            ft.replace(R.id.contentContainer, mSearchFragment, TAG_CONTENT_TAB);
            mSearchFragment.setShouldRecoveryLastView(mShouldRecoveryLastSearchView);

            // On the recovery path, the stored query is written to the field and compared by the
            // search fragment, and the suggestion dropdown that setText may open is closed.
            // Otherwise the field's current text is sent.
            if (mShouldRecoveryLastSearchView) {
                mSearchField.setText(mSearchQueryFromBannerDetailsFragment);
                mSearchFragment.checkEqualsSearchQuery(mSearchQueryFromBannerDetailsFragment);
                mSearchField.dismissDropDown();
            } else {
                mSearchFragment.setSearchString(mSearchField.getText().toString());
            }

            MainActivity.getInstance().updateFullscreenMenu(true);
        }
        // Plain commit relies on the activity-active guard above, because a commit after state is
        // saved throws.
        ft.commit();
    }
}
