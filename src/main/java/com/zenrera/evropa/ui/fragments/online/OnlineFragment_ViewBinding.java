/*
 * Binds an OnlineFragment's view fields and click handlers to the views inside a given root, and
 * later undoes that binding. The constructor looks up each id in source, stores the result in the
 * fragment's fields, and attaches a debounced click listener to four views, which it also keeps in
 * private fields. unbind must be called once; afterwards the fragment holds no view references and
 * the views no longer call back into it.
 */
package com.zenrera.evropa.ui.fragments.online;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;
import com.longtailvideo.jwplayer.JWPlayerView;

public class OnlineFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value here marks the binding as already
   * released.
   */
  private OnlineFragment target;

  /**
   * This field and the three below are kept only so unbind can detach their listeners. The
   * fragment gets no field for the share, comment and like views, only their handlers.
   */
  private View hintTextLayoutView;

  private View shareButtonView;

  private View commentButtonView;

  private View likeButtonView;

  @UiThread
  public OnlineFragment_ViewBinding(final OnlineFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source, and the AsType variants also throw if
    // the view is not of the given class. The quoted text is used only in that error message.
    target.playerLayout = Utils.findRequiredView(source, R.id.player_layout, "field 'playerLayout'");
    target.playerView = Utils.findRequiredViewAsType(source, R.id.player, "field 'playerView'", JWPlayerView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.list, "field 'recyclerView'", RecyclerView.class);
    target.controlLayout = Utils.findRequiredViewAsType(source, R.id.controlLayout, "field 'controlLayout'", LinearLayout.class);
    target.likeCount = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'likeCount'", TextView.class);
    target.errorPlayerContainer = Utils.findRequiredViewAsType(source, R.id.error_player_container, "field 'errorPlayerContainer'", FrameLayout.class);
    target.containerOnlinePlayer = Utils.findRequiredViewAsType(source, R.id.online_container_player, "field 'containerOnlinePlayer'", RelativeLayout.class);
    target.containerOnline = Utils.findRequiredViewAsType(source, R.id.online_container, "field 'containerOnline'", LinearLayout.class);
    target.hintTextView = Utils.findRequiredViewAsType(source, R.id.text_hint_view, "field 'hintTextView'", TextView.class);
    // The hint layout is both a field on the fragment and a click target, so the same view is
    // stored twice: on the target and here for unbind.
    View view = Utils.findRequiredView(source, R.id.text_hint_layout, "field 'hintTextLayout' and method 'onHintClicked'");
    target.hintTextLayout = view;
    hintTextLayoutView = view;
    // The debouncing listener drops further clicks until the main thread has handled the current
    // one, so a fast double tap reaches onHintClicked once. The anonymous class captures the final
    // target parameter, not this.target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHintClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_share, "method 'onShareButtonClick'");
    shareButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_comment, "method 'onCommentButtonClick'");
    commentButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCommentButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.like_layout, "method 'onLikeButtonComment'");
    likeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLikeButtonComment();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OnlineFragment target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playerLayout = null;
    target.playerView = null;
    target.recyclerView = null;
    target.controlLayout = null;
    target.likeCount = null;
    target.errorPlayerContainer = null;
    target.containerOnlinePlayer = null;
    target.containerOnline = null;
    target.hintTextView = null;
    target.hintTextLayout = null;

    // Each listener holds the target captured in the constructor, so removing the listener is what
    // stops taps from reaching the fragment after unbind. Nulling this.target alone would not do
    // that.
    hintTextLayoutView.setOnClickListener(null);
    hintTextLayoutView = null;
    shareButtonView.setOnClickListener(null);
    shareButtonView = null;
    commentButtonView.setOnClickListener(null);
    commentButtonView = null;
    likeButtonView.setOnClickListener(null);
    likeButtonView = null;
  }
}
