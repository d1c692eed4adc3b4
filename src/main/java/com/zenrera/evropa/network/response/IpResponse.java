/*
 * Holds an IP string; getIp returns an empty string instead of null.
 */
package com.zenrera.evropa.network.response;

public class IpResponse extends BaseResponse {

    private String data;

    public String getIp() {
        return data != null ? data : "";
    }
}
