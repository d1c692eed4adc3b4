/*
 * Binds the page's R.id.list to recyclerView and clears that field on unbind; the held target
 * doubles as the already-unbound flag.
 */
package com.zenrera.evropa.ui.fragments.video;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

/**
 * ButterKnife binding for VideoPageFragment, binding R.id.list to recyclerView.
 */
public class VideoPageFragment_ViewBinding implements Unbinder {
  private VideoPageFragment target;

  @UiThread
  public VideoPageFragment_ViewBinding(VideoPageFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPageFragment target = this.target;
    // A second unbind finds target null and throws, so the fragment is never touched twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
