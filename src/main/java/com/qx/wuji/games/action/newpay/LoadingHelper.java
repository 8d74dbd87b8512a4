/*
 * Shows one reusable loading dialog with a message taken from a string resource, and only while
 * the context resolves to a live Activity. dismissLoading drops the dialog, so the next show
 * builds a new one. onDestroy also releases the context.
 */
package com.qx.wuji.games.action.newpay;

import android.content.Context;
import android.support.annotation.StringRes;

import com.velvilor.wallet.framework.widget.LoadingDialog;

public class LoadingHelper {
    private LoadingDialog loadingDialog;
    private Context mContext;

    public LoadingHelper(Context context) {
        this.mContext = context;
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showLoadingRes(@StringRes int res) {
        showLoadingMessage(mContext.getString(res));
    }

    private void showLoadingMessage(String msg) {
        // Returns silently when the context is not an Activity that is still alive, so no dialog
        // is shown.
        if (!PayUtils.isActivityAlive(mContext)) {
            return;
        }

        // The dialog is reused: later calls only change its message, and a new one is built only
        // after dismissLoading has set this field to null.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog(mContext);
            loadingDialog.setCanceledOnTouchOutside(false);
        }

        loadingDialog.setMessage(msg);

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void onDestroy() {
        dismissLoading();
        mContext = null;
    }
}
