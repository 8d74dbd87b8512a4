/*
 * Exposes the withdrawal pre-order result through getters only. There are no setters, so the
 * private values come only from whatever fills the fields. A caller reads getResultObject() and
 * then each value, and must handle either step returning null.
 */
package com.velvilor.wallet.charge_transfer_withdraw.response;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;

import java.io.Serializable;

/**
 * Answer of the withdrawal pre-order: its id and the fee.
 */
public class SPPreWithdrawResp extends SPBaseNetResponse {
    private ResultObject resultObject;

    public ResultObject getResultObject() {
        return resultObject;
    }

    public static class ResultObject implements Serializable {
        /**
         * Unlike its siblings, this field is public and has no getter.
         */
        public String bioassayTicket;
        private String preWithdrawId;
        private String paymentFee;
        private String minPaymentFee;
        private String realityWithdrawAmount;

        public String getPreWithdrawId() {
            return preWithdrawId;
        }

        public String getPaymentFee() {
            return paymentFee;
        }

        public String getMinPaymentFee() {
            return minPaymentFee;
        }

        public String getRealityWithdrawAmount() {
            return realityWithdrawAmount;
        }
    }
}
