package com.velvilor.wallet.charge_transfer_withdraw.callback;

import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;

/**
 * The account-query presenter as the query model reports to it: a loaded account is its onHomeInfoLoaded.
 */
public interface HomeCztInfoListener extends HomeCztCallback {
    void onHomeInfoLoaded(SPHomeCztInfoResp response);

    @Override
    default void onLoadSuccess(SPHomeCztInfoResp response) {
        onHomeInfoLoaded(response);
    }
}
