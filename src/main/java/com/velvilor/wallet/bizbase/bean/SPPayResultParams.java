/*
 * Carries the outcome of a finished transaction from the flow that ran it to its result page as
 * one Serializable object. Public fields are written directly and private ones through accessors.
 * No value is checked or derived here: each getter returns exactly what was last set, or null, 0
 * or false when nothing was set. Amounts, times and codes are kept as the strings they were given.
 */
package com.velvilor.wallet.bizbase.bean;

import com.velvilor.wallet.pay.pay.bean.SPVoucherBO;

import java.io.Serializable;
import java.util.HashMap;

/**
 * What a finished payment, deposit, withdrawal or transfer shows on its result page (intent extra "payResult").
 */
public class SPPayResultParams implements Serializable {
    /**
     * Fixed, so Java serialization still reads back an instance written before a compatible field
     * change; changing this value makes such instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    /**
     * HashMap is itself Serializable, so the whole object still serializes while this map holds
     * String pairs; it stays null until a caller creates it.
     */
    public HashMap<String, String> additionalParams;
    public String resultCode;
    public String resultMsg;
    /**
     * SPPayCard is Serializable too, so the chosen way to pay travels with the result, and its
     * getName gives the text shown for it.
     */
    public SPPayCard chosenCard;
    public String remark;
    public String loginName;
    public String payeeName;
    private String orderId;
    private String mReason;
    private SPVoucherBO voucherBO;
    private String goodsInfo;
    private String merchantOrderNo;
    private String tradeTime;
    private String bankName;
    private String cardNo;
    /**
     * Kept as text, since the class does no arithmetic or formatting on amounts; any parsing is up
     * to the reader.
     */
    private String tradeAmount;
    private String merchantNo;
    private String merchantName;
    private String appName;
    private String mPayType;
    private String mOrderAmountOld;
    private String mOrderAmountFavourable;
    private String mRequestTime;
    private String mResponseTime;
    private String withDrawRateAmount;
    /**
     * Plain int, so an id that was never set reads as 0 rather than null.
     */
    private int fragment_id;
    /**
     * Like defaultOpen below, this defaults to false when never set.
     */
    private boolean signWithoutPayPwdContractFlag;
    private boolean defaultOpen;

    public void setOrderId(String orderId) { this.orderId = orderId; }
    public String getmReason() { return mReason; }
    public void setmReason(String mReason) { this.mReason = mReason; }
    public SPVoucherBO getVoucherBO() { return voucherBO; }
    public void setVoucherBO(SPVoucherBO voucherBO) { this.voucherBO = voucherBO; }
    public String getGoodsInfo() { return goodsInfo; }
    public void setGoodsInfo(String goodsInfo) { this.goodsInfo = goodsInfo; }
    public void setMerchantOrderNo(String merchantOrderNo) { this.merchantOrderNo = merchantOrderNo; }
    public void setTradeTime(String tradeTime) { this.tradeTime = tradeTime; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getCardNo() { return cardNo; }
    public void setCardNo(String cardNo) { this.cardNo = cardNo; }
    public String getTradeAmount() { return tradeAmount; }
    public void setTradeAmount(String tradeAmount) { this.tradeAmount = tradeAmount; }
    public String getMerchantNo() { return merchantNo; }
    public void setMerchantNo(String merchantNo) { this.merchantNo = merchantNo; }
    public String getMerchantName() { return merchantName; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public void setmPayType(String mPayType) { this.mPayType = mPayType; }
    public String getmOrderAmountOld() { return mOrderAmountOld; }
    public void setmOrderAmountOld(String mOrderAmountOld) { this.mOrderAmountOld = mOrderAmountOld; }
    public String getmOrderAmountFavourable() { return mOrderAmountFavourable; }
    public void setmRequestTime(String mRequestTime) { this.mRequestTime = mRequestTime; }
    public void setmResponseTime(String mResponseTime) { this.mResponseTime = mResponseTime; }
    public String getWithDrawRateAmount() { return withDrawRateAmount; }
    public void setWithDrawRateAmount(String withDrawRateAmount) { this.withDrawRateAmount = withDrawRateAmount; }
    public int getFragment_id() { return fragment_id; }
    public void setFragment_id(int fragment_id) { this.fragment_id = fragment_id; }
    public boolean isSignWithoutPayPwdContractFlag() { return signWithoutPayPwdContractFlag; }
    public void setSignWithoutPayPwdContractFlag(boolean flag) { this.signWithoutPayPwdContractFlag = flag; }
    public boolean isDefaultOpen() { return defaultOpen; }
    public void setDefaultOpen(boolean defaultOpen) { this.defaultOpen = defaultOpen; }
}
