/*
 * Gson model of a profile reply: the JSON data key is mapped straight onto a User entity, which
 * getUser returns.
 */
package com.zenrera.evropa.network.response.sign;

import com.zenrera.evropa.entity.database.User;
import com.zenrera.evropa.network.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class ProfileResponse extends BaseResponse {
    @SerializedName("data")
    private User user;

    public ProfileResponse() {
    }

    public User getUser() {
        return user;
    }
}
