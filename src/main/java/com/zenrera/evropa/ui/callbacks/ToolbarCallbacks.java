package com.zenrera.evropa.ui.callbacks;

import android.support.annotation.MenuRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;

/**
 * What a fragment asks of its host activity: the toolbar title, subtitle and scrolling text, the
 * toolbar menu, snackbars and toasts, going back, and showing or hiding the bottom navigation.
 * Every activity that hosts a BaseFragment implements it.
 */
public interface ToolbarCallbacks {

    void changeTitle(CharSequence title);

    void changeTitle(@StringRes int titleId);

    void setTitleWithSubtitle(CharSequence title, CharSequence subTitle);

    void setAutoScrollingText(String scrollingText);

    /**
     * Each message method comes in two forms, a string-resource form and a plain-text form.
     */
    void showSnackbar(@StringRes int textId);

    void showSnackbar(String text);

    void showToast(@StringRes int textId);

    void showToast(String text);

    void back();

    void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener onMenuItemClickListener);

    /**
     * Replaces the toolbar menu with menuId and routes its item clicks to the listener.
     */
    void setOnMenuItemClickListener(@MenuRes int menuId, Toolbar.OnMenuItemClickListener onMenuItemClickListener);

    void disableMenu();

    void showNavigations();

    void hideNavigations();
}
