/*
 * Starts card binding by packing the verify value and business code into a parameter object and
 * handing it to Navigator.bindCard. A successful result is passed to the listener together with
 * the original verify value.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import android.app.Activity;

import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.charge_transfer_withdraw.callback.BindCardResponseListener;

import java.util.Map;

public class BindCardActionImpl implements BindCardAction {

    @Override
    public void bindCard(Activity activity, String bizCode, final String bindCardVerify,
                         final BindCardResponseListener bindCardResponseListener) {
        SPBindCardParam spBindCardParam = new SPBindCardParam();
        spBindCardParam.setBindcardVerify(bindCardVerify);
        // The business code is used both as the bind scene and as the biz code.
        spBindCardParam.setBindCardScene(bizCode);
        spBindCardParam.setBizCode(bizCode);

        Navigator.bindCard(activity, spBindCardParam,
                new WalletCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int statusCode, String statusMessage, Map<String, Object> resultObject) {
                        // Only status 0 with a BindCardResponse stored under KEY_CALLBACK_DATA
                        // reaches the listener. Any other status, a null map or another object
                        // type is dropped, and the listener is never called for that attempt.
                        if (statusCode == 0) {
                            if (resultObject != null) {
                                Object callbackData = resultObject.get("KEY_CALLBACK_DATA");
                                if (callbackData instanceof BindCardResponse) {
                                    bindCardResponseListener.onBindCardResult((BindCardResponse) callbackData, bindCardVerify);
                                }
                            }
                        }
                    }
                }, false);
    }
}
