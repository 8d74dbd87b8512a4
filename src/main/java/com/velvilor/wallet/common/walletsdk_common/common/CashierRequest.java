/*
 * Serializable bag of strings describing one external pay request. Access differs per field: some
 * fields can only be written here, some only read, and some both. A caller therefore cannot read
 * back everything it set.
 */
package com.velvilor.wallet.common.walletsdk_common.common;

import java.io.Serializable;

/**
 * A pay request handed in by another app or an H5 cashier: the prepaid order, its signature, and where the result
 * goes back (package and scheme).
 */
public class CashierRequest implements Serializable {
    /**
     * This field and the four after it have setters but no getters, so once set they are not
     * readable through this class.
     */
    private String appId;
    private String mchId;
    private String nonceStr;
    private String prepayId;
    private String signType;
    private String timestamp;
    private String sign;
    private String mPackage;
    private String scheme;
    /**
     * This field and the two after it have getters but no setters. Nothing shown here assigns
     * them, so they read null unless filled by other means.
     */
    private String isRedpacket;
    private String ext;
    private String mext;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setMchId(String mchId) {
        this.mchId = mchId;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getmPackage() {
        return mPackage;
    }

    public void setmPackage(String mPackage) {
        this.mPackage = mPackage;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getIsRedpacket() {
        return isRedpacket;
    }

    public String getExt() {
        return ext;
    }

    public String getMext() {
        return mext;
    }
}
