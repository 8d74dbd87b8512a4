package com.velvilor.wallet.home.bankcard.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of the two-item identity check: the result code only.
 */
public class SPAuthenticationResp extends SPBaseNetResponse {
}
