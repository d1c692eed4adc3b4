/*
 * Logout reply model whose data payload is read as a plain string.
 */
package com.zenrera.evropa.network.response.sign;

import com.zenrera.evropa.network.response.BaseResponse;

public class LogoutResponse extends BaseResponse {
   private String data;
}
