/*
 * A plain mutable holder for the authorize request. Each field has one getter and one setter, and
 * none of them checks or converts a value. String fields stay null until set, and
 * signWithoutPayPwdContract starts as false.
 */
package com.velvilor.wallet.pay.pay.bean;

/**
 * What the authorize request sends to pay an order: the order, the way to pay and the password ticket.
 */
public class SPAuthPayRequest {
    private String mchId;
    private String prepayId;
    private String outTradeNo;
    private String couponId;
    private String paymentType;
    private String agreementNo;
    /**
     * Keeps whatever text the caller sets; nothing in this class masks or clears it afterwards.
     */
    private String payPwd;
    private String voucherId;
    /**
     * A primitive, so it cannot be left unset: a request that never calls the setter reads false.
     */
    private boolean signWithoutPayPwdContract;

    public String getMchId() { return mchId; }
    public void setMchId(String mchId) { this.mchId = mchId; }
    public String getPrepayId() { return prepayId; }
    public void setPrepayId(String prepayId) { this.prepayId = prepayId; }
    public String getOutTradeNo() { return outTradeNo; }
    public void setOutTradeNo(String outTradeNo) { this.outTradeNo = outTradeNo; }
    public String getCouponId() { return couponId; }
    public void setCouponId(String couponId) { this.couponId = couponId; }
    public String getPaymentType() { return paymentType; }
    public void setPaymentType(String paymentType) { this.paymentType = paymentType; }
    public String getAgreementNo() { return agreementNo; }
    public void setAgreementNo(String agreementNo) { this.agreementNo = agreementNo; }
    public String getPayPwd() { return payPwd; }
    public void setPayPwd(String payPwd) { this.payPwd = payPwd; }
    public String getVoucherId() { return voucherId; }
    public void setVoucherId(String voucherId) { this.voucherId = voucherId; }
    public boolean isSignWithoutPayPwdContract() { return signWithoutPayPwdContract; }
    /**
     * The parameter is named sign, but it sets signWithoutPayPwdContract.
     */
    public void setSignWithoutPayPwdContract(boolean sign) { this.signWithoutPayPwdContract = sign; }
}
