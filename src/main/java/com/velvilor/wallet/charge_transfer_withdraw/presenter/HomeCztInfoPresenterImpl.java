/*
 * Loads home info for an openCid through a HomeInfoActionImpl and routes the outcome to a
 * HomeCztCallback view. A loaded SPHomeCztInfoResp goes to view.onHomeInfoLoaded, while a load
 * error makes the view show its card list instead. Both paths clear the view's dialogs afterwards,
 * and both are skipped once onDestroy has nulled the view.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.charge_transfer_withdraw.callback.HomeCztInfoListener;
import com.velvilor.wallet.charge_transfer_withdraw.request.HomeInfoAction;
import com.velvilor.wallet.charge_transfer_withdraw.request.HomeInfoActionImpl;
import com.velvilor.wallet.charge_transfer_withdraw.view.HomeCztCallback;

public class HomeCztInfoPresenterImpl implements HomeCztInfoListener, HomeCztInfoPresenter {
    private HomeCztCallback view;
    private HomeInfoAction model;

    public HomeCztInfoPresenterImpl(HomeCztCallback view) {
        this.view = view;
        model = new HomeInfoActionImpl();
    }

    @Override
    public void queryCztInfo(String openCid) {
        if (view != null) {
            view.hideLoading();
        }
        model.queryHomeInfo(openCid, this);
    }

    @Override
    public void onHomeInfoLoaded(SPHomeCztInfoResp resp) {
        if (view != null) {
            view.onHomeInfoLoaded(resp);
            view.clearDialogs();
        }
    }

    @Override
    public void onLoadError() {
        if (view != null) {
            // On failure, the card list is shown in place of the loaded info.
            view.showCardList();
            view.clearDialogs();
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
