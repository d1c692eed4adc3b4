/*
 * The superclass constructor binds the pager first, then the list with id list is bound. Unbind
 * clears the list, then calls the base unbind to clear the pager.
 */
package com.zenrera.evropa.ui.fragments.artists;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.ui.fragments.BaseViewPagerFragment_ViewBinding;

/**
 * ButterKnife binding for ArtistsFragment: the pager (through the base binding) and the search
 * results list.
 */
public class ArtistsFragment_ViewBinding extends BaseViewPagerFragment_ViewBinding {
  /**
   * Kept apart from the base class's target and typed as ArtistsFragment so recyclerView can be
   * reached. Each class guards against its own second unbind.
   */
  private ArtistsFragment target;

  @UiThread
  public ArtistsFragment_ViewBinding(ArtistsFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    super.unbind();
  }
}
