/*
 * Factories that wrap a comment or a chat message in a ListItem tagged with a view type from
 * Constants.ListItemTypes, with the object itself as the item's data.
 */
package com.zenrera.evropa.entity.listitems;

import com.zenrera.evropa.constants.Constants;
import com.zenrera.evropa.entity.database.ChatMessage;
import com.zenrera.evropa.entity.database.Comment;

public class ListCommentItem extends ListItem {

    public ListCommentItem(int viewType, Object data) {
        super(viewType, data);
    }

    public static ListCommentItem createCommentListItem(Comment comment) {
        return new ListCommentItem(Constants.ListItemTypes.COMMENT, comment);
    }

    /**
     * Chat messages can get either of two view types, ONLINE_MESSAGE here or ONLINE_MESSAGE_PLAYER
     * below, so the same message object can be tagged in two ways.
     */
    public static ListCommentItem createChatMessageListItem(ChatMessage message) {
        return new ListCommentItem(Constants.ListItemTypes.ONLINE_MESSAGE, message);
    }

    public static ListCommentItem createChatMessagePlayerListItem(ChatMessage message) {
        return new ListCommentItem(Constants.ListItemTypes.ONLINE_MESSAGE_PLAYER, message);
    }
}
