/*
 * Gives a read-only view of the cashier's order answer. It has getters but no setters or value
 * constructor, so the class never fills a field itself. Every field keeps Java's default (null or
 * false) unless it is set from outside normal calls. Amounts are Strings. Two nested holders group
 * the no-password contract offer and the SMS step.
 */
package com.velvilor.wallet.pay.pay.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The order as the cashier shows it: merchant, amounts, coupons and discounts, whether a real-name check or the
 * no-password contract comes first, and the SMS step of a payment.
 */
public class SPCashierResultObject implements Serializable {
    private String outTradeNo;
    private String mchId;
    private String body;
    private String appName;
    private String origOrderAmount;
    private String actPaymentAmount;
    private String discountAmount;
    private String authenticationType;
    /**
     * Each of the three lists reads null, not empty, when it was never set, so check for null
     * before iterating.
     */
    private List<SPCouponDetails> couponDetails;
    private List<SPDiscountDetails> discountDetails;
    private List<SPVoucherBO> vouchers;
    private boolean hasMarketing;
    /**
     * Primitive booleans read false when never set, while the object fields read null.
     */
    private boolean needAuthenticate;
    /**
     * This flag and withoutPayPwdContract are separate fields, and nothing here makes the flag
     * imply a non-null contract, so check both.
     */
    private boolean showWithoutPayPwdContract;
    private WithoutPayPwdContract withoutPayPwdContract;
    /**
     * Null unless this order's answer carried the SMS step.
     */
    private PaymentResult paymentResult;

    public String getOutTradeNo() { return outTradeNo; }
    public String getMchId() { return mchId; }
    public String getBody() { return body; }
    public String getAppName() { return appName; }
    public String getOrigOrderAmount() { return origOrderAmount; }
    public String getActPaymentAmount() { return actPaymentAmount; }
    public String getDiscountAmount() { return discountAmount; }
    public String getAuthenticationType() { return authenticationType; }
    /**
     * The getters return the stored lists themselves, not copies, so a change a caller makes shows
     * through this object.
     */
    public List<SPCouponDetails> getCouponDetails() { return couponDetails; }
    public List<SPDiscountDetails> getDiscountDetails() { return discountDetails; }
    public List<SPVoucherBO> getVouchers() { return vouchers; }
    public boolean isHasMarketing() { return hasMarketing; }
    public boolean isNeedAuthenticate() { return needAuthenticate; }
    public boolean isShowWithoutPayPwdContract() { return showWithoutPayPwdContract; }
    public WithoutPayPwdContract getWithoutPayPwdContract() { return withoutPayPwdContract; }
    public PaymentResult getPaymentResult() { return paymentResult; }

    /** The no-password contract offered with the order. */
    public static class WithoutPayPwdContract implements Serializable {
        private String withoutPayPwdMember;
        private String contractTitle;
        private String planDescription;

        public String getWithoutPayPwdMember() { return withoutPayPwdMember; }
        public String getContractTitle() { return contractTitle; }
        public String getPlanDescription() { return planDescription; }
    }

    /** The SMS step of a payment: its request and the phone the code went to. */
    public static class PaymentResult implements Serializable {
        private String requestNo;
        private String mobileNo;

        public String getRequestNo() { return requestNo; }
        public String getMobileNo() { return mobileNo; }
    }
}
