/*
 * Contract for confirming a card binding from an activity, then releasing the view.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import android.app.Activity;

import com.velvilor.wallet.bindcard.bean.BindCardResponse;

public interface BindCardPresenter {
    void confirmBindCard(Activity act, BindCardResponse resp);

    void onDestroy();
}
