package com.zenrera.evropa.network.response.sign;

import com.zenrera.evropa.network.response.BaseResponse;

/**
 * Reply of register/SocialAuth; only its code is read so far.
 */
public class RegisterSocialResponse extends BaseResponse {
}
