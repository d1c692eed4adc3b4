/*
 * Sets ClipsViewHolder's picture, title, date and favourite checkbox from the row view by id, and
 * clears all four in unbind.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

/**
 * ButterKnife binding for ClipsViewHolder; the title id is the support library's, as in the
 * holder.
 */
public class ClipsViewHolder_ViewBinding implements Unbinder {
  private ClipsViewHolder target;

  @UiThread
  public ClipsViewHolder_ViewBinding(ClipsViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    // The row layout must declare its title view under that id, or this lookup throws.
    target.title = Utils.findRequiredViewAsType(source, android.support.v4.R.id.title, "field 'title'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    // Like every lookup here, this throws if the view is missing or is not a CheckBox.
    target.favoriteCheckbox = Utils.findRequiredViewAsType(source, R.id.favorite_checkbox, "field 'favoriteCheckbox'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClipsViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so a repeated unbind fails at the check above instead of nulling the fields
    // twice.
    this.target = null;

    target.image = null;
    target.title = null;
    target.date = null;
    target.favoriteCheckbox = null;
  }
}
