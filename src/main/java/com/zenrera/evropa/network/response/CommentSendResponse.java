/*
 * Adds nothing to BaseResponse, so only its status code is parsed.
 */
package com.zenrera.evropa.network.response;

public class CommentSendResponse extends BaseResponse {
}
