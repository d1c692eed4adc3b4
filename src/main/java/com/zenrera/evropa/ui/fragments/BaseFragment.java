/*
 * Base for the app's fragments: it opens a Realm instance in onCreate and closes it in onDestroy,
 * and it takes the host activity as ToolbarCallbacks in onAttach. In onCreateView it inflates the
 * subclass's layout from getLayoutId and binds its @BindView fields. The protected helpers only
 * forward title, toolbar menu, message, navigation and back requests to that host, so subclasses
 * change the activity's chrome without knowing the activity's type.
 */
package com.zenrera.evropa.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.MenuRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.zenrera.evropa.ui.callbacks.ToolbarCallbacks;

import io.realm.Realm;

public abstract class BaseFragment extends Fragment {

	/**
	 * Opened in onCreate and closed in onDestroy, so subclasses may use it only between those two
	 * calls.
	 */
	protected Realm realm;
	ToolbarCallbacks mToolbarCallback;

	@LayoutRes
	public abstract int getLayoutId();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		realm = Realm.getDefaultInstance();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the getDefaultInstance call in onCreate, since each Realm instance that is
		// opened has to be closed.
		realm.close();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			mToolbarCallback = (ToolbarCallbacks) context;
		} catch (ClassCastException e) {
			// Rethrown with the host's description, so a host that lacks ToolbarCallbacks fails
			// when the fragment is attached rather than at the first helper call.
			throw new ClassCastException(context.toString() + " must implement mToolbarCallback");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(getLayoutId(), container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	/**
	 * mToolbarCallback stays null until onAttach, so this helper and the ones below must run only
	 * once the fragment is attached.
	 */
	protected void setTitle(CharSequence title) {
		mToolbarCallback.changeTitle(title);
	}

	protected void setTitle(@StringRes int titleId) {
		mToolbarCallback.changeTitle(titleId);
	}

	protected void setTitleWithSubtitle(CharSequence title, CharSequence subTitle) {
		mToolbarCallback.setTitleWithSubtitle(title, subTitle);
	}

	protected void setAutoScrollingText(String scrollingText) {
		mToolbarCallback.setAutoScrollingText(scrollingText);
	}

	protected void showSnackbar(@StringRes int textId) {
		mToolbarCallback.showSnackbar(textId);
	}

	protected void showSnackbar(String text) {
		mToolbarCallback.showSnackbar(text);
	}

	protected void showToast(@StringRes int textId) {
		mToolbarCallback.showToast(textId);
	}

	protected void showToast(String text) {
		mToolbarCallback.showToast(text);
	}

	protected void back() {
		mToolbarCallback.back();
	}

	protected void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
		mToolbarCallback.setOnMenuItemClickListener(onMenuItemClickListener);
	}

	protected void setOnMenuItemClickListener(@MenuRes int menuId, Toolbar.OnMenuItemClickListener onMenuItemClickListener) {
		mToolbarCallback.setOnMenuItemClickListener(menuId, onMenuItemClickListener);
	}

	protected void disableMenu() {
		mToolbarCallback.disableMenu();
	}

	protected void showNavigations() {
		mToolbarCallback.showNavigations();
	}

	protected void hideNavigations() {
		mToolbarCallback.hideNavigations();
	}
}
