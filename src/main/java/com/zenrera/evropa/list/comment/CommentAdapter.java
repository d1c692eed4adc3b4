/*
 * Displays comment and chat-message items in a single full-screen comment row layout, and each
 * item's type decides how its row is filled. Every row is created the same way. bindViewHolder
 * then sets a click callback and fills the row from a Comment or a ChatMessage through their
 * mappers. Two flags, time display and full-screen mode, affect only chat-message rows, and each
 * setter rebinds all rows.
 */
package com.zenrera.evropa.list.comment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenrera.europaplustv.R;
import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.entity.database.ChatMessage;
import com.zenrera.evropa.entity.database.Comment;
import com.zenrera.evropa.entity.listitems.ListCommentItem;
import com.zenrera.evropa.list.BaseRecyclerAdapter;
import com.zenrera.evropa.list.viewholder.FullScreenCommentViewHolder;
import com.zenrera.evropa.listener.OnItemClickListener;
import com.zenrera.evropa.mapper.ChatMessageMapper;
import com.zenrera.evropa.mapper.CommentMapper;
import com.zenrera.evropa.utils.transformations.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentAdapter extends BaseRecyclerAdapter<ListCommentItem> {

    /**
     * Optional; while it is null, taps on rows do nothing.
     */
    private OnItemClickListener<ListCommentItem> onCommentItemClickListener;
    private boolean isShowingTime = false;
    private boolean isFullScreen = false;

    public CommentAdapter(Context context, List<ListCommentItem> items) {
        super(context, items);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(int viewType) {
        // viewType is ignored, so every type gets the same holder class and layout. The type only
        // decides which bind method fills the holder.
        return createChatCommentItemViewHolder();
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, Object itemData, int position) {
        // The callback receives the item and position captured at this bind, not a position looked
        // up at tap time.
        holder.itemView.setOnClickListener(v -> {
            if (onCommentItemClickListener != null) {
                onCommentItemClickListener.onItemClicked((ListCommentItem) itemData, position);
            }
        });

        // 50 = comment, 70 = chat message
        switch (((ListCommentItem) itemData).getType()) {
            // Types other than these two cases get only the click callback, and nothing else in
            // the row is set.
            case Constants.ListItemTypes.COMMENT:
                bindCommentItem((FullScreenCommentViewHolder) holder,
                        (Comment) ((ListCommentItem) itemData).getData(), position);
                break;

            case Constants.ListItemTypes.ONLINE_MESSAGE_PLAYER:
                bindChatMessageItem((FullScreenCommentViewHolder) holder,
                        (ChatMessage) ((ListCommentItem) itemData).getData(), position);
                break;
        }
    }

    private FullScreenCommentViewHolder createChatCommentItemViewHolder() {
        return new FullScreenCommentViewHolder(createView(R.layout.item_comment_fullscreen_layout));
    }

    /**
     * Sets only avatar, name and text, leaving card colour, text colours and date visibility as
     * the layout has them. This works because getItemViewType keeps comment and chat-message
     * holders in separate recycle pools.
     */
    private void bindCommentItem(FullScreenCommentViewHolder viewHolder, Comment comment, int position) {
        // The avatar is cropped to a circle, and the default avatar shows while loading and when
        // the load fails.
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

    private void bindChatMessageItem(FullScreenCommentViewHolder viewHolder, ChatMessage chatMessage, int position) {
        // Full-screen mode puts black text and red names on a translucent white card; otherwise
        // the card is transparent with yellow names and white text.
        viewHolder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, isFullScreen ? R.color.transparent_white_85 : R.color.transparent));

        Picasso.with(context)
                .load(ChatMessageMapper.chatMessageToImageUrl(chatMessage))
                .transform(new CircleTransform())
                .error(R.drawable.ic_profile_default_avatar)
                .placeholder(R.drawable.ic_profile_default_avatar)
                .fit()
                .centerCrop()
                .into(viewHolder.image);

        viewHolder.name.setText(ChatMessageMapper.chatMessageToName(chatMessage));
        viewHolder.name.setTextColor(ContextCompat.getColor(context, isFullScreen ? R.color.red : R.color.yellow));

        viewHolder.text.setText(ChatMessageMapper.chatMessageToText(chatMessage));
        viewHolder.text.setTextColor(ContextCompat.getColor(context, isFullScreen ? R.color.black : R.color.white));

        viewHolder.date.setText(ChatMessageMapper.chatMessageToDate(chatMessage));

        // In full screen the date takes no space. Otherwise INVISIBLE keeps its space while time
        // is hidden, so toggling setIsShowingTime does not shift the row's layout.
        if (isFullScreen) {
            viewHolder.date.setVisibility(View.GONE);
        } else {
            viewHolder.date.setVisibility(isShowingTime ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void updateListItems(List<ListCommentItem> list) {
        // Only swaps the list the base adapter reads; rows redraw after the next notify call on
        // this adapter.
        items = list;
    }

    public void setIsShowingTime(boolean isShowingTime) {
        this.isShowingTime = isShowingTime;
        // Rebinds every row, since this flag is read only while binding chat messages.
        notifyDataSetChanged();
    }

    public void setIsFullscreen(boolean isFullscreen) {
        this.isFullScreen = isFullscreen;
        // Rebinds every row, so card, name and text colours and date visibility switch together.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's own type constant, which bindViewHolder switches on and which keeps
        // recycled holders apart by type.
        return getItem(position).getType();
    }

    public void setOnCommentItemClickListener(OnItemClickListener<ListCommentItem> onCommentItemClickListener) {
        this.onCommentItemClickListener = onCommentItemClickListener;
    }
}
