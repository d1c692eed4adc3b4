/*
 * Binds two views of a FavoriteVideoFragment's layout into its fields when constructed, and clears
 * them again on unbind. Each lookup finds the view by id inside source and casts it, and
 * ButterKnife throws if the view is missing or has another type.
 */
package com.zenrera.evropa.ui.fragments.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

/**
 * ButterKnife binding for FavoriteVideoFragment: the empty-list text and the list.
 */
public class FavoriteVideoFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a null here means the bindings are already
   * cleared and a second unbind throws.
   */
  private FavoriteVideoFragment target;

  @UiThread
  public FavoriteVideoFragment_ViewBinding(FavoriteVideoFragment target, View source) {
    this.target = target;

    target.noItemsTextView = Utils.findRequiredViewAsType(source, R.id.no_items, "field 'noItemsTextView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FavoriteVideoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.noItemsTextView = null;
    target.recyclerView = null;
  }
}
