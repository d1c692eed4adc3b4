/*
 * Same shape as the chat response but for comments: a count and an item list read from a Data.
 */
package com.zenrera.evropa.network.response;

import com.zenrera.evropa.entity.database.Comment;

import java.util.List;

public class CommentResponse extends BaseResponse {

    private Data<Comment> data = new Data<>();

    public long getCommentCount() {
        return data.getCount();
    }

    public List<Comment> getComments() {
        return data.getItems();
    }


}
