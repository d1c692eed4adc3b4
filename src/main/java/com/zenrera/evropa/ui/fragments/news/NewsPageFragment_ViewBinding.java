/*
 * Points NewsPageFragment's recycler view field at the R.id.list view under the given root,
 * failing with the field description if that view is missing or is not a RecyclerView. unbind
 * nulls the field and the target reference, and a second call throws.
 */
package com.zenrera.evropa.ui.fragments.news;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

public class NewsPageFragment_ViewBinding implements Unbinder {
  private NewsPageFragment target;

  @UiThread
  public NewsPageFragment_ViewBinding(NewsPageFragment target, View source) {
    this.target = target;

    target.recyclerViewNews = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerViewNews'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewNews = null;
  }
}
