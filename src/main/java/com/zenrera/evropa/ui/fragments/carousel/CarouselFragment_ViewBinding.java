/*
 * Binds the banner image and name views and puts a click listener on root_layout that calls the
 * fragment's onElementClickListener. Unbind clears both fields and removes that listener.
 */
package com.zenrera.evropa.ui.fragments.carousel;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

/**
 * ButterKnife binding for CarouselFragment: the banner picture and name, and the click on the
 * whole banner.
 */
public class CarouselFragment_ViewBinding implements Unbinder {
  private CarouselFragment target;

  /**
   * Kept so that unbind can remove the click listener; otherwise the view would keep a listener
   * that refers to the fragment.
   */
  private View rootLayoutView;

  @UiThread
  public CarouselFragment_ViewBinding(final CarouselFragment target, View source) {
    this.target = target;

    View view;
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    view = Utils.findRequiredView(source, R.id.root_layout, "method 'onElementClickListener'");
    rootLayoutView = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has handled the
    // previous one, so a quick double tap opens the banner once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onElementClickListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CarouselFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind throw instead of touching the views again.
    this.target = null;

    target.image = null;
    target.name = null;

    rootLayoutView.setOnClickListener(null);
    rootLayoutView = null;
  }
}
