package com.velvilor.wallet.home.code.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of reporting a shown payment code: whether the code is still VALID.
 */
public class SPPayCodeShowResp extends SPBaseNetResponse {
    private String payCodeStatus;

    public String getPayCodeStatus() {
        return payCodeStatus;
    }
}
