/*
 * Reads the JSON data value directly as an integer like count.
 */
package com.zenrera.evropa.network.response;

import com.google.gson.annotations.SerializedName;

public class LikeCountResponse extends BaseResponse {
    @SerializedName("data")
    private int likeCount;

    public int getCount() {
        return likeCount;
    }

}
