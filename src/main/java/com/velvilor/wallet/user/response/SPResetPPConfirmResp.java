package com.velvilor.wallet.user.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of confirming the reset pay password: the result code only.
 */
public class SPResetPPConfirmResp extends SPBaseNetResponse {
}
