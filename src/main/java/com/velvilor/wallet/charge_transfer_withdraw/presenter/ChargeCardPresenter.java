/*
 * Contract for starting a card binding from cardId and openCid, then releasing the view.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import android.app.Activity;

public interface ChargeCardPresenter {
    void startBindCard(Activity activity, String cardId, String openCid);

    void onDestroy();
}
