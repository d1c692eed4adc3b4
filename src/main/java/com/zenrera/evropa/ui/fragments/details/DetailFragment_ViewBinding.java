/*
 * Points DetailFragment's view fields at views found by resource id under the given root. It also
 * wires the play and publish buttons to fragment methods through debouncing click listeners. The
 * constructor fails at once, quoting the field or method description, if a required view is
 * missing or has the wrong type. unbind undoes all of it: it clears the target reference, nulls
 * every field and detaches both listeners. A second call to unbind throws because the target is
 * already null.
 */
package com.zenrera.evropa.ui.fragments.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

public class DetailFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared in unbind; a null value means the binding has already been
   * released.
   */
  private DetailFragment target;

  /**
   * Holds the play button only so that unbind can remove its click listener.
   */
  private View view2131689682;

  /**
   * Holds the publish button only so that unbind can remove its click listener.
   */
  private View view2131689699;

  @UiThread
  public DetailFragment_ViewBinding(final DetailFragment target, View source) {
    this.target = target;

    // Reused for both click targets; each one is also copied into its own field so it can be
    // released later.
    View view;
    // findRequiredViewAsType throws when the id is absent under source or the view cannot be cast,
    // and the quoted description appears in the error message.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_container, "field 'scrollView'", NestedScrollView.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_container, "field 'headerView'", ViewGroup.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.marginLayout = Utils.findRequiredView(source, R.id.margin_layout, "field 'marginLayout'");
    target.imageViewRounded = Utils.findRequiredViewAsType(source, R.id.image_round, "field 'imageViewRounded'", ImageView.class);
    // This lookup uses the support library's R.id.title rather than the app's R class, so the
    // layout has to use that id.
    target.titleView = Utils.findRequiredViewAsType(source, android.support.v4.R.id.title, "field 'titleView'", TextView.class);
    target.dateView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateView'", TextView.class);
    target.additionalContainer = Utils.findRequiredViewAsType(source, R.id.additional_container, "field 'additionalContainer'", ViewGroup.class);
    target.webViewContainer = Utils.findRequiredViewAsType(source, R.id.web_view_container, "field 'webViewContainer'", ViewGroup.class);
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'videoContainer'", ViewGroup.class);
    // The play button inside the video container starts playback.
    view = Utils.findRequiredView(source, R.id.play_button, "method 'onPlayClicked'");
    view2131689682 = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap calls onPlayClicked
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClicked();
      }
    });
    target.imageVideo = Utils.findRequiredViewAsType(source, R.id.image_video, "field 'imageVideo'", ImageView.class);
    target.additionalRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_news, "field 'additionalRecyclerView'", RecyclerView.class);
    target.commentsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view_comments, "field 'commentsRecyclerView'", RecyclerView.class);
    target.addCommentLayout = Utils.findRequiredView(source, R.id.add_comment_layout, "field 'addCommentLayout'");
    target.commentsLayout = Utils.findRequiredView(source, R.id.comments_layout, "field 'commentsLayout'");
    target.tableContainer = Utils.findRequiredViewAsType(source, R.id.table_layout_container, "field 'tableContainer'", ViewGroup.class);
    target.addCommentEdittext = Utils.findRequiredViewAsType(source, R.id.add_comment_edittext, "field 'addCommentEdittext'", EditText.class);
    view = Utils.findRequiredView(source, R.id.publish_button, "method 'onSendCommentButtonClicked'");
    view2131689699 = view;
    // Follows the same pattern as the play button, forwarding a debounced click to
    // onSendCommentButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendCommentButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied into a local before it is cleared, so the view fields below can still be
    // nulled after this.target becomes null.
    DetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.headerView = null;
    target.imageView = null;
    target.marginLayout = null;
    target.imageViewRounded = null;
    target.titleView = null;
    target.dateView = null;
    target.additionalContainer = null;
    target.webViewContainer = null;
    target.videoContainer = null;
    target.imageVideo = null;
    target.additionalRecyclerView = null;
    target.commentsRecyclerView = null;
    target.addCommentLayout = null;
    target.commentsLayout = null;
    target.tableContainer = null;
    target.addCommentEdittext = null;

    // Each anonymous listener captures the fragment, so leaving a listener attached would keep the
    // fragment reachable from its view.
    view2131689682.setOnClickListener(null);
    view2131689682 = null;
    view2131689699.setOnClickListener(null);
    view2131689699 = null;
  }
}
