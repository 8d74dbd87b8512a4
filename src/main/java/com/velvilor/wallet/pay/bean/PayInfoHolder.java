package com.velvilor.wallet.pay.bean;

/**
 * The order being paid: merchant number and merchant order number, kept for the close and tracking calls.
 */
public class PayInfoHolder {
    private static final PayInfoHolder INSTANCE = new PayInfoHolder();
    private String merchantNo;
    private String outTradeNo;

    public static PayInfoHolder getInstance() {
        return INSTANCE;
    }

    public String getMerchantNo() { return merchantNo; }
    public void setMerchantNo(String merchantNo) { this.merchantNo = merchantNo; }
    public String getOutTradeNo() { return outTradeNo; }
    public void setOutTradeNo(String outTradeNo) { this.outTradeNo = outTradeNo; }
}
