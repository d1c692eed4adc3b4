/*
 * Binds the container when the fragment's layout is bound and clears it on unbind. A second unbind
 * throws IllegalStateException because target is cleared first.
 */
package com.zenrera.evropa.ui.fragments.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

/**
 * ButterKnife binding for ProfileFragment, binding the container the settings rows are added to.
 */
public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout has no settings_container or that view is not a
    // ViewGroup.
    target.container = Utils.findRequiredViewAsType(source, R.id.settings_container, "field 'container'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
  }
}
