/*
 * Runs a pre-withdraw request and reports either outcome to a PreWithdrawCallback view.
 * startPreWithdraw calls view.hideLoading when a view is attached, then passes the params to the
 * model with this presenter as the PreWithdrawListener. Success forwards the params with the
 * SPPreWithdrawResp, and failure forwards the ErrorInfo. Both then clear the view's dialogs.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.callback.PreWithdrawListener;
import com.velvilor.wallet.charge_transfer_withdraw.request.PreWithdrawAction;
import com.velvilor.wallet.charge_transfer_withdraw.request.PreWithdrawActionImpl;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPPreWithdrawResp;
import com.velvilor.wallet.charge_transfer_withdraw.g.PreWithdrawCallback;

/**
 * Presenter for the pre-withdraw request through PreWithdrawActionImpl. The view is set in the
 * constructor and cleared by onDestroy.
 */
public class PreWithdrawPresenterImpl implements PreWithdrawListener, PreWithdrawPresenter {
    /**
     * Checked before every use, because onDestroy sets it to null; later listener calls are then
     * dropped instead of throwing NullPointerException.
     */
    private PreWithdrawCallback view;
    private PreWithdrawAction model;

    public PreWithdrawPresenterImpl(PreWithdrawCallback view) {
        this.view = view;
        model = new PreWithdrawActionImpl();
    }

    @Override
    public void startPreWithdraw(SPDepositTransferWithdrawParams params) {
        if (view != null) {
            view.hideLoading();
        }
        // Runs even with no view attached; the null checks below then drop the result.
        model.preWithdraw(params, this);
    }

    @Override
    public void onPreWithdrawSuccess(SPDepositTransferWithdrawParams params, SPPreWithdrawResp resp) {
        if (view != null) {
            view.onPreWithdrawSuccess(params, resp);
            view.clearDialogs();
        }
    }

    @Override
    public void onPreWithdrawFailure(ErrorInfo errorInfo) {
        if (view != null) {
            view.onPreWithdrawFailure(errorInfo);
            view.clearDialogs();
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
