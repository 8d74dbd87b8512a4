/*
 * Starts a card binding through a BindCardActionImpl and relays the result to a HomeCztCallback
 * view. startBindCard hands cardId and openCid to the model, with this presenter as the
 * BindCardResponseListener. onBindCardResult passes the response and openCid on to
 * view.onBindCardSuccess, then clears the view's dialogs. After onDestroy, the null view turns
 * that relay into a no-op.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import android.app.Activity;

import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.charge_transfer_withdraw.callback.BindCardResponseListener;
import com.velvilor.wallet.charge_transfer_withdraw.request.BindCardAction;
import com.velvilor.wallet.charge_transfer_withdraw.request.BindCardActionImpl;
import com.velvilor.wallet.charge_transfer_withdraw.view.HomeCztCallback;

public class ChargeCardPresenterImpl implements BindCardResponseListener, ChargeCardPresenter {
    private HomeCztCallback view;
    private BindCardAction model;

    public ChargeCardPresenterImpl(HomeCztCallback view) {
        this.view = view;
        model = new BindCardActionImpl();
    }

    @Override
    public void startBindCard(Activity act, String cardId, String openCid) {
        if (view != null) {
            view.hideLoading();
        }
        model.bindCard(act, cardId, openCid, this);
    }

    @Override
    public void onBindCardResult(BindCardResponse resp, String openCid) {
        if (view != null) {
            view.onBindCardSuccess(resp, openCid);
            view.clearDialogs();
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
