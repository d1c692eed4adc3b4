/*
 * Gives every subclass one implementation of the toolbar callbacks: titles, a marquee title,
 * menus, snackbars, toasts, and showing or hiding the bars. initToolbar looks up the toolbar and
 * the marquee view once. It must run after setContentView and before any of these calls, because
 * the methods use those fields directly. A subclass sets navigation itself if its layout has a
 * bottom bar.
 */
package com.zenrera.evropa.ui.activities;

import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.ui.callbacks.ToolbarCallbacks;
import com.zenrera.evropa.utils.UiUtils;

/**
 * Host of BaseFragments: carries out their toolbar, snackbar, toast and navigation calls on the
 * layout's toolbar (layout_toolbar), its container and, where there is one, the bottom navigation.
 */
public abstract class BaseActivity extends AppCompatActivity implements ToolbarCallbacks {

    protected Toolbar toolbar;
    private TextView scrollingText;
    /**
     * Stays null unless a subclass assigns it, and showNavigations and hideNavigations skip it
     * then.
     */
    protected View navigation;

    /**
     * Call after setContentView.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        scrollingText = (TextView) findViewById(R.id.toolbar_scrolling_text);
    }

    @Override
    public void changeTitle(CharSequence title) {
        // Hides the marquee that setAutoScrollingText may have shown, and the next line but one
        // clears any subtitle left by setTitleWithSubtitle.
        scrollingText.setVisibility(View.GONE);
        toolbar.setTitle(title);
        toolbar.setSubtitle(null);
    }

    @Override
    public void changeTitle(@StringRes int titleId) {
        changeTitle(getString(titleId));
    }

    @Override
    public void setTitleWithSubtitle(CharSequence title, CharSequence subTitle) {
        changeTitle(title);
        // Set after changeTitle, because that call clears the subtitle.
        toolbar.setSubtitle(subTitle);
    }

    @Override
    public void setAutoScrollingText(String scrollingText) {
        // Title and subtitle are cleared so only the marquee text shows, and changeTitle reverses
        // this.
        toolbar.setTitle(null);
        toolbar.setSubtitle(null);
        this.scrollingText.setText(UiUtils.getSpannableOnlineTitle(scrollingText));
        this.scrollingText.setVisibility(View.VISIBLE);
        // A marquee only runs while its view is selected.
        this.scrollingText.setSelected(true);
    }

    @Override
    public void showSnackbar(@StringRes int textId) {
        // Anchored on the view with id container, which every subclass layout must have.
        Snackbar.make(findViewById(R.id.container), textId, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showSnackbar(String text) {
        Snackbar.make(findViewById(R.id.container), text, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(@StringRes int textId) {
        Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void back() {
        // Goes through onBackPressed, so the fragment back stack is popped before the activity
        // finishes.
        onBackPressed();
    }

    @Override
    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
        toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    @Override
    public void setOnMenuItemClickListener(@MenuRes int menuId, Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
        // Clearing first stops a second inflation from adding the same items twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuId);
        toolbar.setOnMenuItemClickListener(onMenuItemClickListener);
    }

    @Override
    public void disableMenu() {
        toolbar.getMenu().clear();
    }

    @Override
    public void showNavigations() {
        toolbar.setVisibility(View.VISIBLE);
        if (navigation != null) {
            navigation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideNavigations() {
        // Uses GONE rather than INVISIBLE, so the content takes the freed space.
        toolbar.setVisibility(View.GONE);
        if (navigation != null) {
            navigation.setVisibility(View.GONE);
        }
    }
}
