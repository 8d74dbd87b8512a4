/*
 * Holds a pre-order for the pay flow together with the caller's result callback, which getConfig
 * returns as the holder's configuration. The order arrives either as a parsed object or as JSON
 * text. JSON is parsed only on the first getPreOrder call, and the result is then cached in
 * preOrder.
 */
package com.velvilor.wallet.pay.pay.helper;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.common.ConfigProvider;
import com.velvilor.wallet.bizbase.common.IntHolder;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;

public class PreOrderHolder extends IntHolder implements ConfigProvider {
    private String preOrderJson;
    private PreOrderRespone preOrder;
    private WalletCallbacks.ResultCallback callback;
    private boolean needSdpWalletResultPage;

    public PreOrderHolder(@NonNull PreOrderRespone preOrder, WalletCallbacks.ResultCallback callback) {
        this.preOrder = preOrder;
        this.callback = callback;
    }

    public PreOrderHolder(@NonNull String preOrder, WalletCallbacks.ResultCallback callback, boolean needSdpWalletResultPage) {
        this.needSdpWalletResultPage = needSdpWalletResultPage;
        this.preOrderJson = preOrder;
        this.callback = callback;
    }

    @Override
    public WalletCallbacks.ResultCallback getConfig() {
        return callback;
    }

    /**
     * Returns the cached object if there is one. Otherwise it parses preOrderJson with Gson and
     * sets the needSdpWalletResultPage flag on the result; only the JSON constructor sets that
     * flag. With no object and null or empty JSON, it returns null.
     */
    public PreOrderRespone getPreOrder() {
        if (preOrder != null) {
            return preOrder;
        }
        if (!TextUtils.isEmpty(preOrderJson)) {
            preOrder = new Gson().fromJson(preOrderJson, PreOrderRespone.class);
            preOrder.setNeedSDPWalletResultPage(needSdpWalletResultPage);
            if (preOrder != null) {
                return preOrder;
            }
        }
        return null;
    }

}
