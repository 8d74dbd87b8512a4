/*
 * Supplies the card transfer operation path to BaseNetRequest, and also exposes the path as a
 * public constant.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request2;

import com.velvilor.wallet.bizbase.net.BaseNetRequest;

public class CardTransRequest extends BaseNetRequest {
    public static final String sOperation = "/trans/v3/cardTrans.htm";

    @Override
    public String getOperation() {
        return sOperation;
    }
}
