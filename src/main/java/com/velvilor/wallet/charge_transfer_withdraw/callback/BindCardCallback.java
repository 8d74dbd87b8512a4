/*
 * Reports a bind-card attempt: success with result, response and string, or a bare onError.
 */
package com.velvilor.wallet.charge_transfer_withdraw.callback;

import com.velvilor.wallet.bindcard.bean.BindCardResponse;

public interface BindCardCallback {
    void onBindCardSuccess(Object result, BindCardResponse bindCardResponse, String orderBugInfo);

    void onError();
}
