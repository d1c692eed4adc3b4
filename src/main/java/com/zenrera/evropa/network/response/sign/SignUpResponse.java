/*
 * Sign-up reply model whose data object carries a server message and a display flag. The query
 * methods read data, so Gson or setData must have filled it before they are called. The setters
 * and the two-argument Data constructor let a reply be built locally.
 */
package com.zenrera.evropa.network.response.sign;

import android.text.TextUtils;

import com.zenrera.evropa.network.response.BaseResponse;

public class SignUpResponse extends BaseResponse {
    private Data data;

    private String errorData;

    public boolean isDisplayMessage(){
        // Calling equalsIgnoreCase on the literal gives false rather than throwing when display is
        // null.
        return "Y".equalsIgnoreCase(data.display);
    }

    public boolean hasMessage(){
        return !TextUtils.isEmpty(data.message);
    }

    public String getMessage() {
        return data.message;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getErrorData() {
        return errorData;
    }

    public void setErrorData(String errorData) {
        this.errorData = errorData;
    }

    public static class Data{
        private String message;
        private String display;

        public Data() {
        }

        public Data(String message, String display) {
            this.message = message;
            this.display = display;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setDisplay(String display) {
            this.display = display;
        }
    }
}
