/*
 * Declares the view callbacks for the home CZT flow: two cleanup hooks, delivery of the loaded
 * home info, prompts for pay password, SMS code, bank info and card list, and two card-binding
 * result hooks.
 */
package com.velvilor.wallet.charge_transfer_withdraw.g;

import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;

public interface HomeCztCallback {

    void hideLoading();

    void clearDialogs();

    void onHomeInfoLoaded(SPHomeCztInfoResp response);

    void showPayPassword();

    void showSmsCode();

    void showBankInfo();

    void showCardList();

    void onBindCardResult(Object requsetParans, BindCardResponse bindCardResponse, String resultStatus);

    void onBindCardSuccess(BindCardResponse bindCardResponse, String protocolId);
}
