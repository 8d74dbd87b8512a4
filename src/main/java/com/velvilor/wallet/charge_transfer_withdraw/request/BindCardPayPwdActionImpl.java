/*
 * Sets the payment password for a newly bound card through SetPasswordHelper. Success is reported
 * with the helper's token; a failure is reported as a bare error with no details.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import android.app.Activity;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.charge_transfer_withdraw.callback.BindCardCallback;
import com.velvilor.wallet.pay.pay.helper.SetPasswordHelper;

public class BindCardPayPwdActionImpl implements BindCardPayPwdAction {
    @Override
    public void setPayPwd(Activity activity, final BindCardResponse bindCardResponse, final BindCardCallback bindCardCallback) {
        final SetPasswordHelper helper = new SetPasswordHelper();
        // The request number comes from the bind-sign response, so a null response, sign response
        // or resultObject throws here before the helper starts.
        helper.setRequestNo(bindCardResponse.getBindCardDoSignResp().resultObject.setPayPwdRequestNo);
        // The activity is cast to BaseActivity, so any other Activity type fails with a
        // ClassCastException.
        helper.startSetPassword((BaseActivity) activity, new SetPasswordHelper.Callback2() {
            @Override
            public void onSuccess(Object data) {
                // The helper is captured so its token is read at success time, after the password
                // flow has run.
                bindCardCallback.onBindCardSuccess(data, bindCardResponse, helper.getToken());
            }

            @Override
            public void onFailure(ErrorInfo error) {
                bindCardCallback.onError();
            }
        });
    }
}
