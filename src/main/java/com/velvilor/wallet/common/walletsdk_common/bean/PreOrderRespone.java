/*
 * Serializable data holder for the result of a pre-order call. It carries string fields for the
 * app, merchant, prepay session and signing data, several untyped extras, and two boolean flags.
 * It has only plain getters and setters, with no validation or parsing, so every value comes back
 * exactly as it was set. Apart from isNeedSDPWalletResultPage, which starts true, every field
 * starts null or false. toString renders every field for logging.
 */
package com.velvilor.wallet.common.walletsdk_common.bean;

import java.io.Serializable;

/**
 * 预下单接口返回结果
 */
public class PreOrderRespone implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes instances serialized with the
     * old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -2562753452593357732L;

    private String appId; //应用ID
    private String mchId; //商户号
    private String prepayId; //预支付交易会话ID
    private String tradeType; //交易类型
    private String nonceStr; //随机字符串
    private String signType; //签名类型
    private String sign; //签名
    /**
     * The strings from here on, including the flag-like isRedpacket and the timestamp, are stored
     * as raw text; nothing in this class converts or checks them.
     */
    private String scheme;
    private String mPackage;
    private String isRedpacket;
    private String timestamp;
    private String ext;
    private String mext;
    private String payResult;
    private String requestSign;

    /**
     * Starts false and is changed only through setLx_h5_pay; toString prints it without quotes.
     */
    private boolean lx_h5_pay;

    public boolean isLx_h5_pay() {
        return lx_h5_pay;
    }

    public void setLx_h5_pay(boolean lx_h5_pay) {
        this.lx_h5_pay = lx_h5_pay;
    }

    /***
     * bizCode, 默认为null
     */
    private String bizCode;
    /***
     * 是否需要钱包的结果页，默认为true
     */
    private boolean isNeedSDPWalletResultPage = true;

    /**
     * Static accessor for the serialization version; it is not tied to any instance and always
     * returns the same constant.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMchId() {
        return mchId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * The getter keeps the lowercase m after get, matching the field name mPackage rather than the
     * usual capitalised bean form.
     */
    public String getmPackage() {
        return mPackage;
    }

    public void setmPackage(String mPackage) {
        this.mPackage = mPackage;
    }

    public String getIsRedpacket() {
        return isRedpacket;
    }

    public void setIsRedpacket(String isRedpacket) {
        this.isRedpacket = isRedpacket;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getMext() {
        return mext;
    }

    public void setMext(String mext) {
        this.mext = mext;
    }

    public String getPayResult() {
        return payResult;
    }

    public void setPayResult(String payResult) {
        this.payResult = payResult;
    }

    public String getRequestSign() {
        return requestSign;
    }

    public void setRequestSign(String requestSign) {
        this.requestSign = requestSign;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    /**
     * The accessors drop the field's is prefix, so bean-style introspection sees a property named
     * needSDPWalletResultPage while field-based mapping sees isNeedSDPWalletResultPage; keep both
     * names in mind when renaming.
     */
    public boolean isNeedSDPWalletResultPage() {
        return isNeedSDPWalletResultPage;
    }

    public void setNeedSDPWalletResultPage(boolean needSDPWalletResultPage) {
        isNeedSDPWalletResultPage = needSDPWalletResultPage;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and booleans are not, so a null appId prints
        // as appId='null' and an unset lx_h5_pay prints as lx_h5_pay=false; sign, nonceStr and
        // requestSign are included as they are.
        return "PreOrderRespone{" +
                "appId='" + appId + '\'' +
                ", mchId='" + mchId + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", tradeType='" + tradeType + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", signType='" + signType + '\'' +
                ", sign='" + sign + '\'' +
                ", scheme='" + scheme + '\'' +
                ", mPackage='" + mPackage + '\'' +
                ", isRedpacket='" + isRedpacket + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", ext='" + ext + '\'' +
                ", mext='" + mext + '\'' +
                ", payResult='" + payResult + '\'' +
                ", requestSign='" + requestSign + '\'' +
                ", lx_h5_pay=" + lx_h5_pay +
                ", bizCode='" + bizCode + '\'' +
                ", isNeedSDPWalletResultPage=" + isNeedSDPWalletResultPage +
                '}';
    }
}
