// Stand-in for the SlidingMenu library's SlidingFragmentActivity
// (com.jeremyfeinstein.slidingmenu.lib.app), the base of MainActivity: a support FragmentActivity
// whose content view sits in a SlidingMenu, with the menu's layout set by setBehindContentView.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;
    private boolean mSlidingActionBarEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        ViewGroup content = mSlidingMenu.getContent();
        content.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, content, true);
        attachSlidingMenu();
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup content = mSlidingMenu.getContent();
        content.removeAllViews();
        content.addView(view, params);
        attachSlidingMenu();
    }

    private void attachSlidingMenu() {
        if (mSlidingMenu.getParent() == null) {
            super.setContentView(mSlidingMenu, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /** The left menu's layout. */
    public void setBehindContentView(int layoutResID) {
        mSlidingMenu.setMenu(layoutResID);
    }

    /**
     * Whether a window action bar should slide with the content. The menus live in the window's
     * content frame, below any action bar, so this is only kept.
     */
    public void setSlidingActionBarEnabled(boolean enabled) {
        // Here the flag is only stored. In the library, true makes the action bar slide along with
        // the content.
        mSlidingActionBarEnabled = enabled;
    }
}
