package com.zenrera.evropa.network.response.sign;

import com.zenrera.evropa.network.response.BaseResponse;

/**
 * Filled by SignMapper from the raw register/auth reply: the session token on success, the
 * server's message otherwise.
 */
public class SignInResponse extends BaseResponse {
    private String token;

    private String errorMessage;

    /**
     * Null until SignMapper sets it, including on failure.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Null unless SignMapper set one for a failed sign-in.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
