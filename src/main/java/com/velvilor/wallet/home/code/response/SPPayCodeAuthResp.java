/*
 * Holds the parsed poll answer. resultObject may be null when the answer carries none, so callers
 * check it before reading the status or trade fields.
 */
package com.velvilor.wallet.home.code.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of the payment-code poll: the state of the payment made with the shown code.
 */
public class SPPayCodeAuthResp extends SPBaseNetResponse {
    private ResultObject resultObject;

    public ResultObject getResultObject() {
        return resultObject;
    }

    /**
     * All fields are strings as sent, totalFee included, and they have getters only.
     */
    public static class ResultObject implements Serializable {
        private String paymentStatus;
        private String paymentStatusDesc;
        private String outTradeNo;
        private String merchantName;
        private String totalFee;

        public String getPaymentStatus() { return paymentStatus; }
        public String getPaymentStatusDesc() { return paymentStatusDesc; }
        public String getOutTradeNo() { return outTradeNo; }
        public String getMerchantName() { return merchantName; }
        public String getTotalFee() { return totalFee; }
    }
}
