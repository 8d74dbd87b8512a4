/*
 * Network request for the risk unfreeze path, adding no fields or other overrides.
 */
package com.velvilor.wallet.bizbase.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

/**
 * UnfreezeRiskRequest
 *
 */
public class UnfreezeRiskRequest extends BaseNetRequest {
    @Override
    public String getOperation() {
        return "/risk/unfreeze.htm";
    }
}
