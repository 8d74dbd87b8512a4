/*
 * Reports whether loading the home info produced an SPHomeCztInfoResp or failed.
 */
package com.velvilor.wallet.charge_transfer_withdraw.callback;

import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;

public interface HomeCztCallback {

    void onLoadSuccess(SPHomeCztInfoResp homeCztInfoResp);

    void onLoadError();
}
