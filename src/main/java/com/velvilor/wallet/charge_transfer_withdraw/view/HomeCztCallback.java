package com.velvilor.wallet.charge_transfer_withdraw.view;

/**
 * The deposit, withdraw and transfer screens as the account-query and bind-card presenters see them.
 */
public interface HomeCztCallback extends com.velvilor.wallet.charge_transfer_withdraw.g.HomeCztCallback, PwdStatusView {
    @Override
    default void showCardList() {
    }

    default void onLoadError() {
    }
}
