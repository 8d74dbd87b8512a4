/*
 * Single-method listener given a bind-card response and an order-detail string.
 */
package com.velvilor.wallet.charge_transfer_withdraw.callback;

import com.velvilor.wallet.bindcard.bean.BindCardResponse;

public interface BindCardResponseListener {
    void onBindCardResult(BindCardResponse bindCardResponse, String orderDetail);
}
