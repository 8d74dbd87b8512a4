/*
 * Confirms a withdrawal through a WithdrawActionImpl and reports to a WithdrawConfirmCallback
 * view. startWithdrawConfirm calls view.hideLoading if a view is attached, then gives the params
 * to model.withdraw with this presenter as the WithdrawConfirmListener. onWithdrawConfirmed passes
 * the params and SPWithdrawConfirmResp to onWithdrawConfirmSuccess, and onWithdrawFailed passes
 * the ErrorInfo to onWithdrawConfirmFailure. Both then clear the view's dialogs.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.callback.WithdrawConfirmListener;
import com.velvilor.wallet.charge_transfer_withdraw.request.WithdrawAction;
import com.velvilor.wallet.charge_transfer_withdraw.request.WithdrawActionImpl;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPWithdrawConfirmResp;
import com.velvilor.wallet.charge_transfer_withdraw.g.WithdrawConfirmCallback;

public class WithdrawConfirmPresenterImpl implements WithdrawConfirmListener, WithdrawConfirmPresenter {
    /**
     * Set to null by onDestroy, so each callback checks it and otherwise does nothing.
     */
    private WithdrawConfirmCallback view;
    private WithdrawAction model;

    public WithdrawConfirmPresenterImpl(WithdrawConfirmCallback view) {
        this.view = view;
        model = new WithdrawActionImpl();
    }

    @Override
    public void startWithdrawConfirm(SPDepositTransferWithdrawParams params) {
        if (view != null) {
            view.hideLoading();
        }
        model.withdraw(params, this);
    }

    @Override
    public void onWithdrawConfirmed(SPDepositTransferWithdrawParams params, SPWithdrawConfirmResp resp) {
        if (view != null) {
            view.onWithdrawConfirmSuccess(params, resp);
            view.clearDialogs();
        }
    }

    @Override
    public void onWithdrawFailed(ErrorInfo errorInfo) {
        if (view != null) {
            view.onWithdrawConfirmFailure(errorInfo);
            view.clearDialogs();
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
