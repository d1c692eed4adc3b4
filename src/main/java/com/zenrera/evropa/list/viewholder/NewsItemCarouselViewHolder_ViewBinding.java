/*
 * Sets NewsItemCarouselViewHolder's pager and page indicator from the row view by id, and clears
 * both in unbind.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.ui.adapters.pageindicator.LoopingCirclePageIndicator;
import com.zenrera.evropa.ui.widgets.InfiniteViewPager;

/**
 * ButterKnife binding for NewsItemCarouselViewHolder: the carousel pager and its indicator.
 */
public class NewsItemCarouselViewHolder_ViewBinding implements Unbinder {
  private NewsItemCarouselViewHolder target;

  @UiThread
  public NewsItemCarouselViewHolder_ViewBinding(NewsItemCarouselViewHolder target, View source) {
    this.target = target;

    // The row must hold an InfiniteViewPager under this id and a LoopingCirclePageIndicator under
    // the next one, or the lookup throws.
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", InfiniteViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'pageIndicator'", LoopingCirclePageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NewsItemCarouselViewHolder target = this.target;
    // unbind works once per binding, and a second call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the check above catches repeated calls.
    this.target = null;

    target.pager = null;
    target.pageIndicator = null;
  }
}
