/*
 * Exposes the authorize answer through getters only. resultCode and resultMessage are inherited
 * from SPBaseNetResponse and read here directly, while resultObject nests the payment's details.
 * Nothing in the class sets a field, so each value stays at Java's default until it is filled from
 * outside.
 */
package com.velvilor.wallet.pay.pay.respone;

import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;

import java.io.Serializable;

/**
 * Answer of the authorize (pay) request: the payment's state and what the result page shows.
 */
public class SPAuthPayRespone extends SPBaseNetResponse {
    private ResultObject resultObject;

    public ResultObject getResultObject() {
        return resultObject;
    }

    /**
     * Returns the inherited field as it stands, with no mapping or default applied.
     */
    public String getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    public static class ResultObject implements Serializable {
        private String acquireOrderNo;
        private String appName;
        private String bankName;
        private String bioassayTicket;
        private String cardNo;
        private String outTradeNo;
        /**
         * A status code kept as text, so callers compare strings rather than numbers.
         */
        private String paymentStatus;
        private String paymentStatusDesc;
        private String paymentTime;
        /**
         * Null when no voucher was set for this payment.
         */
        private SPVoucherBO voucher;
        /**
         * A primitive, so a flag missing from the answer reads false.
         */
        private boolean signWithoutPayPwdContractFlag;

        public String getAcquireOrderNo() { return acquireOrderNo; }
        public String getAppName() { return appName; }
        public String getBankName() { return bankName; }
        public String getBioassayTicket() { return bioassayTicket; }
        public String getCardNo() { return cardNo; }
        public String getOutTradeNo() { return outTradeNo; }
        public String getPaymentStatus() { return paymentStatus; }
        public String getPaymentStatusDesc() { return paymentStatusDesc; }
        public String getPaymentTime() { return paymentTime; }
        public SPVoucherBO getVoucher() { return voucher; }
        public boolean isSignWithoutPayPwdContractFlag() { return signWithoutPayPwdContractFlag; }
    }
}
