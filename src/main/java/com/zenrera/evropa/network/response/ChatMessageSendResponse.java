/*
 * Response carrying nothing beyond the status code inherited from BaseResponse.
 */
package com.zenrera.evropa.network.response;

public class ChatMessageSendResponse extends BaseResponse {

}
