/*
 * Confirms a transfer through a TransferActionImpl and forwards the outcome to a
 * TransConfirmCallback view. startTransConfirm calls view.hideLoading if a view is attached, then
 * calls model.transfer with the params and this presenter as the TransferConfirmCallback.
 * onTransferConfirmed sends the params and SPTransConfirm3Resp to onTransConfirmSuccess, and
 * onTransferFailed sends the ErrorInfo to onTransConfirmFailure. Each path clears the view's
 * dialogs after the view has handled the result.
 */
package com.velvilor.wallet.charge_transfer_withdraw.presenter;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.charge_transfer_withdraw.bean.SPDepositTransferWithdrawParams;
import com.velvilor.wallet.charge_transfer_withdraw.callback.TransferConfirmCallback;
import com.velvilor.wallet.charge_transfer_withdraw.request.TransferAction;
import com.velvilor.wallet.charge_transfer_withdraw.request.TransferActionImpl;
import com.velvilor.wallet.charge_transfer_withdraw.response.SPTransConfirm3Resp;
import com.velvilor.wallet.charge_transfer_withdraw.g.TransConfirmCallback;

public class TransConfirmPresenterImpl implements TransferConfirmCallback, TransConfirmPresenter {
    private TransConfirmCallback view;
    private TransferAction model;

    public TransConfirmPresenterImpl(TransConfirmCallback view) {
        this.view = view;
        model = new TransferActionImpl();
    }

    @Override
    public void startTransConfirm(SPDepositTransferWithdrawParams param) {
        if (view != null) {
            view.hideLoading();
        }
        model.transfer(param, this);
    }

    @Override
    public void onTransferConfirmed(SPDepositTransferWithdrawParams param, SPTransConfirm3Resp resp) {
        if (view != null) {
            view.onTransConfirmSuccess(param, resp);
            view.clearDialogs();
        }
    }

    @Override
    public void onTransferFailed(ErrorInfo errorInfo) {
        if (view != null) {
            view.onTransConfirmFailure(errorInfo);
            view.clearDialogs();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the view, so listener calls that arrive later are ignored.
        view = null;
    }
}
