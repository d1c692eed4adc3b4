/*
 * Wraps a Data of chat messages, exposing its count and items; the initial empty Data keeps both
 * getters working when the JSON omits data.
 */
package com.zenrera.evropa.network.response;

import com.zenrera.evropa.entity.database.ChatMessage;

import java.util.List;

public class ChatResponse extends BaseResponse {

    private Data<ChatMessage> data = new Data<>();

    public long getCommentCount() {
        return data.getCount();
    }

    public List<ChatMessage> getComments() {
        return data.getItems();
    }


}
