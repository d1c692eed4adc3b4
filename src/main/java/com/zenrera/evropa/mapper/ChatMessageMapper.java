/*
 * Maps chat messages to display values and list items, and builds the query for sending a message.
 * Each getter reads one field of the message; the date is formatted through CommentMapper. The
 * list methods make one comment item per message, either for the regular list or for the player
 * list, keeping the input order. The send query adds the token stored in the preference helper.
 */
package com.zenrera.evropa.mapper;

import android.text.TextUtils;

import com.zenrera.europaplustv.work.Prefs;
import com.zenrera.evropa.entity.database.ChatMessage;
import com.zenrera.evropa.entity.listitems.ListCommentItem;
import com.zenrera.evropa.helpers.HelperFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatMessageMapper {

    public static String chatMessageToName(ChatMessage chatMessage) {
        return chatMessage.getAuth();
    }

    public static String chatMessageToText(ChatMessage chatMessage) {
        return chatMessage.getText();
    }

    public static String chatMessageToDate(ChatMessage chatMessage) {
        return CommentMapper.commentDateToCorrectDate(chatMessage.getDate());
    }

    public static String chatMessageToLoginLink(ChatMessage chatMessage) {
        String login = chatMessage.getLoginzaIdentity();

        // Only a non-empty login that starts with the fixed prefix loses it; any other value, null
        // included, is returned unchanged. For example, the prefix followed by "42" returns "42".
        if (!TextUtils.isEmpty(login) && login.startsWith("ASD-")) {
            login = login.substring("ASD-".length());
        }

        return login;
    }

    public static String chatMessageToImageUrl(ChatMessage chatMessage) {
        return "http://media-portal.example" + chatMessage.getSrc();
    }

    public static List<ListCommentItem> chatMessagesToListCommentItems(List<ChatMessage> chatMessages) {
        List<ListCommentItem> items = new ArrayList<>();
        for (ChatMessage chatMessage : chatMessages) {
            items.add(ListCommentItem.createChatMessageListItem(chatMessage));
        }
        return items;
    }

    public static List<ListCommentItem> chatMessagesPlayerToListCommentItems(List<ChatMessage> chatMessages) {
        List<ListCommentItem> items = new ArrayList<>();
        for (ChatMessage chatMessage : chatMessages) {
            items.add(ListCommentItem.createChatMessagePlayerListItem(chatMessage));
        }
        return items;
    }

    public static Map<String, Object> getSendChatMessageQueryParameters(String message, String name, int messageTarget) {
        // Unlike the other query builders, this one uses a HashMap, so parameter order is not
        // kept.
        Map<String, Object> query = new HashMap<>();

        query.put("r", "chat/send");
        query.put("msg", message);
        query.put("name", name);

        // Target 0 sends no type; the TV target sends "tv", any other positive target "wall".
        if (messageTarget > 0)
            query.put("type", messageTarget == Prefs.ONLINE_MESSAGE_TARGET.TV ? "tv" : "wall");

        // The token is read on every call, so the most recently stored value is sent.
        query.put("europa_plus", HelperFactory.getPreferenceHelper().getToken());

        return query;
    }
}
