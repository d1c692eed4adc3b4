/*
 * Sets FullScreenCommentViewHolder's card, comment layout, image, name, date and text from the row
 * view by id when it is constructed. unbind nulls all six and is allowed only once.
 */
package com.zenrera.evropa.list.viewholder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrera.europaplustv.R;

/**
 * ButterKnife binding for FullScreenCommentViewHolder; the text id is the support library's,
 * as in the holder.
 */
public class FullScreenCommentViewHolder_ViewBinding implements Unbinder {
  private FullScreenCommentViewHolder target;

  @UiThread
  public FullScreenCommentViewHolder_ViewBinding(FullScreenCommentViewHolder target, View source) {
    this.target = target;

    // Each typed lookup throws when the id is absent or the view is of another class, and it names
    // the field in the error.
    target.cardView = Utils.findRequiredViewAsType(source, R.id.comment_card_view, "field 'cardView'", CardView.class);
    // commentLayout is found as a plain View, so any view class under that id is accepted.
    target.commentLayout = Utils.findRequiredView(source, R.id.comment_layout, "field 'commentLayout'");
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, android.support.v4.R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullScreenCommentViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped before the fields are cleared, so a repeated unbind fails at the check above.
    this.target = null;

    target.cardView = null;
    target.commentLayout = null;
    target.image = null;
    target.name = null;
    target.date = null;
    target.text = null;
  }
}
