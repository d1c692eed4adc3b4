/*
 * Sets ArtistViewHolder's image and name from the row view by id when it is constructed, and
 * clears them in unbind, which may be called only once.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

/**
 * ButterKnife binding for ArtistViewHolder: the artist picture and name.
 */
public class ArtistViewHolder_ViewBinding implements Unbinder {
  private ArtistViewHolder target;

  @UiThread
  public ArtistViewHolder_ViewBinding(ArtistViewHolder target, View source) {
    this.target = target;

    // Throws when the row lacks the id or the view is not of the named class.
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistViewHolder target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.name = null;
  }
}
