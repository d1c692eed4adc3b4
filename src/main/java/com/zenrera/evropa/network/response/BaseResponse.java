/*
 * Shared status code; 0 means success, which is also the default when the JSON omits it.
 */
package com.zenrera.evropa.network.response;

public abstract class BaseResponse {
    private int code;

    public int getCode() {
        return code;
    }

    public boolean isSuccessful() {
        return code == 0;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
