/*
 * Detects Home, recent-apps and assist presses by listening for the system close-dialogs broadcast
 * and reading its "reason" extra, then calling the matching method on one HomeKeyListener. Callers
 * construct it with a context, set a listener, call register, and later call unregister. The
 * listener is read on each broadcast, so it can be set or replaced before or after registering.
 */
package com.velvilor.wallet.home.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 功能描述：
 * 监听 Home 键
 */
public class HomeKeyWatcher {
    public Context mContext;
    public HomeKeyListener listener;
    /**
     * Records whether register reached registerReceiver, so unregister does nothing if register
     * was never called or if it runs twice.
     */
    private boolean registered = false;
    public HomeKeyReceiver receiver;
    public IntentFilter intentFilter;

    /**
     * 构造函数
     */
    public HomeKeyWatcher(Context context) {
        mContext = context;
        intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        receiver = new HomeKeyReceiver();
    }

    /**
     * 注册监听
     */
    public void register() {
        // With a null context nothing is registered and the flag stays false.
        if (mContext != null) {
            registered = true;
            mContext.registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * 注销监听
     */
    public void unregister() {
        // Any exception from unregisterReceiver is caught and printed, so this method never
        // throws.
        try {
            if (mContext == null || receiver == null) {
                return;
            }
            if (registered) {
                // Cleared before the call, so a repeated unregister skips the platform call even
                // if this one fails.
                registered = false;
                mContext.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置监听
     *
     * @param listener HomeKeyListener
     */
    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }


    /**
     * 回调接口，用于监听 Home 键
     */
    public interface HomeKeyListener {
        void onHomePressed();

        void onRecentAppsPressed();

        void onAssistPressed();
    }

    /**
     * Home 键的监听
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Other actions are ignored; the filter built in the constructor only admits this
            // action.
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {    //CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (listener != null) {
                        // Reasons other than the three handled here, and broadcasts that arrive
                        // while no listener is set, are dropped silently.
                        switch (reason) {
                            case "homekey":
                                listener.onHomePressed();
                                break;
                            case "recentapps":
                                listener.onRecentAppsPressed();
                                break;
                            case "assist":
                                listener.onAssistPressed();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

}
