/*
 * Looks up the view with id list inside source and stores it in the ProgramFragment's
 * recyclerViewPrograms field, throwing if the view is missing or not a RecyclerView. unbind clears
 * that field and may be called only once; a second call throws IllegalStateException.
 */
package com.zenrera.evropa.ui.fragments.online;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

public class ProgramFragment_ViewBinding implements Unbinder {
  private ProgramFragment target;

  @UiThread
  public ProgramFragment_ViewBinding(ProgramFragment target, View source) {
    this.target = target;

    target.recyclerViewPrograms = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerViewPrograms'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProgramFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewPrograms = null;
  }
}
