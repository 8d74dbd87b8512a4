/*
 * Declares a query for home payment info keyed by an action type string.
 */
package com.velvilor.wallet.charge_transfer_withdraw.request;

import com.velvilor.wallet.charge_transfer_withdraw.callback.HomeCztCallback;

public interface HomeInfoAction {
    void queryHomeInfo(String actionType, HomeCztCallback homeCztCallback);
}
