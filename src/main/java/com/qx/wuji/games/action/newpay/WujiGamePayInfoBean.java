/*
 * Serializable order data handed to the checkout screen in the "payinfo" intent extra. The screen
 * reads the body and total fee for display and the pay-mode list for the platform rows. The app
 * key, outTradeNo and extra data go into the payment call. All fields are plain values with
 * getters and setters and no checks.
 */
package com.qx.wuji.games.action.newpay;

import java.io.Serializable;
import java.util.List;

public class WujiGamePayInfoBean implements Serializable {
    private String appKey;
    private int surplusTime;
    /**
     * The checkout adapter sets the beans' checked flags in place, so after a tap this list
     * reflects the user's choice.
     */
    private List<PayPlatformBean> payModeList;
    private String extraDataMda;
    private String payPlatForm;
    private String wkTradeId;

    private String body;
    private String totalFee;
    /**
     * This value, not wkTradeId, is the trade id that the checkout screen passes to PayManager.
     */
    private String outTradeNo;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getSurplusTime() {
        return surplusTime;
    }

    public void setSurplusTime(int surplusTime) {
        this.surplusTime = surplusTime;
    }

    public List<PayPlatformBean> getPayModeList() {
        return payModeList;
    }

    public void setPayModeList(List<PayPlatformBean> payModeList) {
        this.payModeList = payModeList;
    }

    public String getExtraDataMda() {
        return extraDataMda;
    }

    public void setExtraDataMda(String extraDataMda) {
        this.extraDataMda = extraDataMda;
    }

    public String getPayPlatForm() {
        return payPlatForm;
    }

    public void setPayPlatForm(String payPlatForm) {
        this.payPlatForm = payPlatForm;
    }

    public String getWkTradeId() {
        return wkTradeId;
    }

    public void setWkTradeId(String wkTradeId) {
        this.wkTradeId = wkTradeId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
