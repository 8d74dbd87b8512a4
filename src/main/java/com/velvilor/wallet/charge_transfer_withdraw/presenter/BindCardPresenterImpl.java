/*
 * Connects a HomeCztCallback view to a BindCardPayPwdAction model for the confirm step of card
 * binding. confirmBindCard passes the activity and response to the model, with this object as its
 * BindCardCallback. A success callback forwards the result to the view and then clears its
 * dialogs. onDestroy nulls the view, after which every callback does nothing.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import android.app.Activity;

import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.charge_transfer_withdraw.callback.BindCardCallback;
import com.velvilor.wallet.charge_transfer_withdraw.request.BindCardPayPwdAction;
import com.velvilor.wallet.charge_transfer_withdraw.request.BindCardPayPwdActionImpl;
import com.velvilor.wallet.charge_transfer_withdraw.view.HomeCztCallback;

public class BindCardPresenterImpl implements BindCardCallback, BindCardPresenter {

    /**
     * Null after onDestroy, so each use checks it first.
     */
    private HomeCztCallback view;
    private BindCardPayPwdAction model;

    public BindCardPresenterImpl(HomeCztCallback view) {
        this.view = view;
        model = new BindCardPayPwdActionImpl();
    }

    @Override
    public void confirmBindCard(Activity act, BindCardResponse resp) {
        if (view != null) {
            view.hideLoading();
        }
        model.setPayPwd(act, resp, this);
    }

    @Override
    public void onBindCardSuccess(Object obj, BindCardResponse resp, String openCid) {
        if (view != null) {
            view.onBindCardResult(obj, resp, openCid);
            view.clearDialogs();
        }
    }

    @Override
    public void onError() {
        // nothing to do
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
