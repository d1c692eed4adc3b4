/*
 * Carries only the status code inherited from BaseResponse, with no payload.
 */
package com.zenrera.evropa.network.response;

public class LikeOnlineResponse extends BaseResponse {

}
