/*
 * Shows a plain list of Comment objects in the full-screen comment row layout, using a single view
 * type. Each bind loads the author's avatar as a circle and sets the name and text. It also wires
 * the click callback inherited from BaseRecyclerAdapter with the comment and its bind-time
 * position.
 */
package com.zenrera.evropa.list.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.entity.database.Comment;
import com.zenrera.evropa.list.BaseRecyclerAdapter;
import com.zenrera.evropa.list.viewholder.FullScreenCommentViewHolder;
import com.zenrera.evropa.mapper.CommentMapper;
import com.zenrera.evropa.utils.transformations.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlayerCommentAdapter extends BaseRecyclerAdapter<Comment> {

    public PlayerCommentAdapter(Context context, List<Comment> items) {
        super(context, items);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(int viewType) {
        // Every row uses the same holder and layout whatever viewType is passed.
        return createCommentItemViewHolder();
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object itemData, int position) {
        bindCommentItem((FullScreenCommentViewHolder) holder,
                (Comment) itemData, position);
    }

    private FullScreenCommentViewHolder createCommentItemViewHolder() {
        return new FullScreenCommentViewHolder(createView(R.layout.item_comment_fullscreen_layout));
    }

    private void bindCommentItem(FullScreenCommentViewHolder viewHolder, Comment comment, int position) {
        // Set on every bind, replacing the listener of the holder's previous comment, so a
        // recycled row reports its current item.
        viewHolder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClicked(comment, position);
            }
        });

        // The default avatar covers loading and failed loads, and fit with centerCrop sizes the
        // image to the view.
        Picasso.with(context)
                .load(CommentMapper.commentToImageUrl(comment))
                .transform(new CircleTransform())
                .error(R.drawable.ic_profile_default_avatar)
                .placeholder(R.drawable.ic_profile_default_avatar)
                .fit()
                .centerCrop()
                .into(viewHolder.image);
        viewHolder.name.setText(comment.getName());
        viewHolder.text.setText(comment.getComment());
    }

    public void updateList(List<Comment> list) {
        // Delegates to the base adapter, which decides how the list is stored and redrawn.
        updateItems(list);
    }
}
