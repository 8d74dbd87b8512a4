/*
 * Network request for the deduction contract confirm path. It is the only request here that
 * overrides getHostType, returning 1.
 */
package com.velvilor.wallet.bizbase.request;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

/**
 * Deduction contract confirm request
 *
 */
public class ContractConfirmRequest extends BaseNetRequest {

    @Override
    public String getOperation() {
        return "/deduction/contract/confirm";
    }

    @Override
    public int getHostType() {
        return 1;
    }

}
