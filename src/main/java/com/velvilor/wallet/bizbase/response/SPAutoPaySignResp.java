package com.velvilor.wallet.bizbase.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of /deduction/contract/confirm: the result code only.
 */
public class SPAutoPaySignResp extends SPBaseNetResponse {
}
