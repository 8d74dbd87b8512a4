/*
 * Network request whose operation path is the cancel-sign endpoint under hps.
 */
package com.velvilor.wallet.home.bankcard.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class CancelSignRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/hps/cancelSign.htm";
    }
}
