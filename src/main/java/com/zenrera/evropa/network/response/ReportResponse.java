/*
 * Response with no fields beyond the status code from BaseResponse.
 */
package com.zenrera.evropa.network.response;

public class ReportResponse extends BaseResponse {
}
