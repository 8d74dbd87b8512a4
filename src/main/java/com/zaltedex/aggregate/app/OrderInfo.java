/*
 * Mutable order record that PaymentManager hands to event tracking when a payment starts. It
 * carries the merchant and user identifiers, the device id, the pay channel, the merchant order
 * number and a flag that is passed to the upload setup.
 */
package com.zaltedex.aggregate.app;

/**
 * 订单信息跟踪
 */
public class OrderInfo {
    private String merchantId;
    private String uhid;
    private String imei;
    /**
     * PaymentManager.pay overwrites this with the pay type string before the order is prepared, so
     * any value the caller set is replaced.
     */
    private String channel;
    private String outTradeNo;
    /**
     * Passed together with the merchant id to EventTracker.setUploadEnv when PaymentManager
     * prepares the order.
     */
    private boolean enabled;

    /**
     * 平台商户号
     */
    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * 聚合平台的用户标识
     */
    public String getUhid() {
        return uhid;
    }

    public void setUhid(String uhid) {
        this.uhid = uhid;
    }

    /**
     * 提交订单的设备标识
     */

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * 商户生成的订单号
     */
    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
