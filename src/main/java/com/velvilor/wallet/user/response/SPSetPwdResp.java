package com.velvilor.wallet.user.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of setting the pay password: the result code only.
 */
public class SPSetPwdResp extends SPBaseNetResponse {
}
