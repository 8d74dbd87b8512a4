/*
 * Contract for querying home info by openCid and releasing the view.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

public interface HomeCztInfoPresenter {
    void queryCztInfo(String openCid);

    void onDestroy();
}
