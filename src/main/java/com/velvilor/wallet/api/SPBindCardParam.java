package com.velvilor.wallet.api;

import com.velvilor.wallet.bindcard.bean.CheckPasswordParams;
import com.velvilor.wallet.bindcard.bean.SPUserInfo;

/**
 * What a card binding is for: its scene and business code, the merchant, whether the user is verified first
 * ("bindcard_need_verify"/"bindcard_no_verify"), and the holder's details when already known.
 */
public class SPBindCardParam extends CheckPasswordParams {
    private String bindCardScene;
    private String merchantId;
    private String bindcardVerify;
    private String bizCode;
    private SPUserInfo userInfo;

    public String getBindCardScene() {
        return bindCardScene;
    }

    public void setBindCardScene(String bindCardScene) {
        this.bindCardScene = bindCardScene;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getBindcardVerify() {
        return bindcardVerify;
    }

    public void setBindcardVerify(String bindcardVerify) {
        this.bindcardVerify = bindcardVerify;
    }

    public String getBizCode() {
        return bizCode;
    }

    public void setBizCode(String bizCode) {
        this.bizCode = bizCode;
    }

    public SPUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(SPUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
