package com.velvilor.wallet.pay.pay.bean;

import com.velvilor.wallet.bindcard.bean.BindCardResponse;

/**
 * 绑卡接口
 */
public interface BindCardListener {
    /**
     * 绑卡回调
     *
     * @param bindCardResp
     */
    void onBindCardResult(BindCardResponse bindCardResp);
}
