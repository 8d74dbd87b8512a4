/*
 * Forwards the network type from WalletUtils.getNetworkType to one listener on each
 * connectivity-change broadcast, except the first broadcast this receiver gets.
 */
package com.velvilor.wallet.home.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.velvilor.wallet.framework.utils.WalletUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private NetworkChangeListener listener;
    /**
     * Stays false until the first onReceive finishes, so the first connectivity broadcast is never
     * forwarded.
     */
    private boolean isCreate = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int type = WalletUtils.getNetworkType(context);
            if (listener != null && isCreate) {
                listener.onNetworkChanged(type);
            }
        }
        // Set after every broadcast, including ones with other actions.
        isCreate = true;
        // If the context is restricted, the receiver unregisters itself from that context.
        if (context.isRestricted()) {
            context.unregisterReceiver(this);
        }
    }

    public void setListener(NetworkChangeListener listener) {
        this.listener = listener;
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(int networkType);//网络状态改变时触发。
    }
}
