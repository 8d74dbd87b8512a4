package com.velvilor.wallet.pay.pay.respone;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.pay.pay.bean.SPCashierResultObject;

/**
 * Answer of the cashier (unified pay) request: the order as the cashier shows it.
 */
public class SPCashierRespone extends SPBaseNetResponse {
    private SPCashierResultObject resultObject;

    public SPCashierResultObject getResultObject() {
        return resultObject;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
