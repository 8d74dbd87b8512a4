/*
 * Creates a deposit order through DepositActionImpl and reports the result to a
 * DepositOrderCallback view. startTransfer passes the params to model.deposit, with this presenter
 * as the DepositTransferCallback. A created order arrives as SPDepositOrderCreateResp and goes to
 * view.onDepositOrderCreated along with the params, while a failure goes to view.onFailure with
 * its ErrorInfo. Either way, the view's dialogs are cleared after it handles the result, and
 * nothing reaches the view once onDestroy has nulled it.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.callback.DepositTransferCallback;
import com.velvilor.wallet.charge_transfer_withdraw.request.DepositAction;
import com.velvilor.wallet.charge_transfer_withdraw.request.DepositActionImpl;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPDepositOrderCreateResp;
import com.velvilor.wallet.charge_transfer_withdraw.g.DepositOrderCallback;

public class TransferPresenterImpl implements DepositTransferCallback, TransferPresenter {
    private DepositOrderCallback view;
    private DepositAction model;

    public TransferPresenterImpl(DepositOrderCallback view) {
        this.view = view;
        model = new DepositActionImpl();
    }

    @Override
    public void startTransfer(SPDepositTransferWithdrawParams params) {
        if (view != null) {
            view.hideLoading();
        }
        // The model is invoked whether or not a view is attached.
        model.deposit(params, this);
    }

    @Override
    public void onDepositCreated(SPDepositTransferWithdrawParams params, SPDepositOrderCreateResp resp) {
        if (view != null) {
            view.onDepositOrderCreated(params, resp);
            view.clearDialogs();
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        if (view != null) {
            view.onFailure(errorInfo);
            view.clearDialogs();
        }
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
