package com.velvilor.wallet.home.code.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of the payment-code status request (ENABLED, SUSPEND, ...).
 */
public class SPPayCodeStatusResp extends SPBaseNetResponse {
    private String status;

    public String getStatus() {
        return status;
    }
}
