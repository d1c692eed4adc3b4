package com.zenrera.evropa.network.response.sign;

import com.google.gson.annotations.SerializedName;
import com.zenrera.evropa.network.response.BaseResponse;

/**
 * Reply of register/SocialAuth: as register/auth's, the session token in data.europa_plus.
 */
public class RegisterSocialResponse extends BaseResponse {
    private Data data;

    /**
     * Null when the reply has no data object or no europa_plus field.
     */
    public String getToken() {
        return data == null ? null : data.token;
    }

    private static class Data {
        @SerializedName("europa_plus")
        String token;
    }
}
