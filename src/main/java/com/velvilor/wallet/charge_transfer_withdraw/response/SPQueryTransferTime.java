/*
 * Exposes one read-only string, delayTransferType, as the answer carries it; nothing here can set
 * it.
 */
package com.velvilor.wallet.charge_transfer_withdraw.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

/**
 * Answer of the transfer arrival-time query.
 */
public class SPQueryTransferTime extends SPBaseNetResponse {
    private String delayTransferType;

    public String getDelayTransferType() {
        return delayTransferType;
    }
}
