/*
 * Launches home-screen sub-apps and relays entry-result intents. openSubApp may first show a
 * dialog, driven by a stored flag for each sub-app name. routeSubApp then records the first launch
 * in AdvertCache, refreshes the grid, and dispatches on subAppType to a browser, an in-app action
 * intent or a VIEW URI. The file also reads "source" and "channel" from JSON data strings, and
 * turns "homeResult" callback intents into a Message for DeviceInfo2. The AdvertCache key of id
 * plus "home5.0.3" is shared with HomeActionHelper.logSubAppShow.
 */
package com.velvilor.wallet.home.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.app.ThreadPoolManager;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.config.AppConstants;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter2;
import com.velvilor.wallet.framework.widget.AlertDialog2.NegativeListener;
import com.velvilor.wallet.home.bill.SPHomeGridAdapter;
import com.velvilor.wallet.home.advert.cache.AdvertCache;
import com.velvilor.wallet.home.bean.SPHomeEntryType;
import com.velvilor.wallet.home.bean.SPSubApp;

import org.json.JSONException;
import org.json.JSONObject;

public class SubAppLauncher {
    /**
     * Starts the session on a pool thread; any exception is logged there and never reaches the
     * caller.
     */
    public static void dispatchCallbackAsync(final Context context, final String key, final String callback) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AnalyticsReporter2.startSession(context, key, callback);
                } catch (Exception e) {
                    Logger2.e("Exception", e);
                }
            }
        });
    }

    /**
     * Returns the "source" field of the JSON data. It falls back to the OWN entry type when the
     * data is empty, lacks the key or fails to parse. For example, {"source":"x"} gives "x", while
     * the text abc gives the OWN type.
     */
    public static String getSource(String data) {
        String source = "";
        if (TextUtils.isEmpty(data)) {
            source = SPHomeEntryType.OWN.getType();
        } else {
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("source")) {
                    source = object.getString("source");
                } else {
                    source = SPHomeEntryType.OWN.getType();
                }
            } catch (JSONException e) {
                source = SPHomeEntryType.OWN.getType();
                Logger2.e("JSONException", e);
            }
        }
        return source;
    }

    /**
     * Same rules as getSource, applied to the "channel" field.
     */
    public static String getChannel(String data) {
        String channelId = "";
        if (TextUtils.isEmpty(data)) {
            channelId = SPHomeEntryType.OWN.getType();
        } else {
            try {
                JSONObject object = new JSONObject(data);
                if (object.has("channel")) {
                    channelId = object.getString("channel");
                } else {
                    channelId = SPHomeEntryType.OWN.getType();
                }
            } catch (JSONException e) {
                channelId = SPHomeEntryType.OWN.getType();
                Logger2.e("JSONException", e);
            }
        }
        return channelId;
    }

    /**
     * Acts only when the action equals payHostHomeAction and the callback is exactly "homeResult".
     * Null or empty data is replaced by "", so the bundle never carries a null data value.
     */
    public static void handleHomeResultIntent(Intent intent) {
        if (intent != null) {
            if (AppConstants.payHostHomeAction.equals(intent.getAction())) {
                String data = intent.getStringExtra("data");
                String callback = intent.getStringExtra("callback");
                if (!TextUtils.isEmpty(callback) && "homeResult".equals(callback)) {
                    if (TextUtils.isEmpty(data)) {
                        data = "";
                    }
                    sendHomeResultMessage(data, callback);
                }
            }
        }
    }

    /***
     * 子应用入口结果回调
     * @param data 子元素携带的DATA信息
     * @param callback CALLBACK
     */
    private static void sendHomeResultMessage(String data, String callback) {
        // Message.obtain takes a message from the platform pool. The receiver tells this message
        // apart by its what value.
        final Message msg = Message.obtain();
        msg.what = 128801;
        Bundle msgBundle = new Bundle();
        msgBundle.putString("data", data);
        msgBundle.putString("callback", callback);
        msg.obj = msgBundle;
        DeviceInfo2.getInstance().dispatchMessage(msg);
    }

    /**
     * The dialog appears only when model.noDuty is "1", noDutyCompany is non-empty, and the stored
     * "noDuty_" plus name value is "1". Any other stored value, including none at all, goes
     * straight to routeSubApp.
     */
    public static void openSubApp(final BaseActivity item, final SPSubApp model, final SPHomeGridAdapter adapter) {
        String storeNoDuty = StoreFactory.globalStore().get("noDuty_" + model.name);
        if (!TextUtils.isEmpty(model.noDuty) && "1".equals(model.noDuty)) {
            if (!TextUtils.isEmpty(model.noDutyCompany) && "1".equals(storeNoDuty)) {
                item.showCancelableDialog(AppContext.getInstance().getApplication().getString(R.string.wifipay_home_info_no_duty_title),
                        AppContext.getInstance().getApplication().getString(R.string.wifipay_home_info_no_duty_message, model.noDutyCompany),
                        AppContext.getInstance().getApplication().getString(R.string.wifipay_alert_btn_i_know),
                        new NegativeListener() {
                            // Only this button's callback goes on to open the sub-app; the
                            // remaining dialog listeners are null.
                            @Override
                            public void onNegative() {
                                StoreFactory.globalStore().set("noDuty_" + model.name, "0");
                                // 再次点击重新执行此方法，此时noDuty_状态为0，不走到当前判断，直接跳过。
                                openSubApp(item, model, adapter);
                            }
                        }, null, null, true);
            } else {
                routeSubApp(item, model, adapter);
            }
        } else {
            routeSubApp(item, model, adapter);
        }
    }

    private static void routeSubApp(BaseActivity item, SPSubApp model, SPHomeGridAdapter adapter) {
        // A null model or an empty URL returns before any timestamp is saved or any launch is
        // attempted.
        if (model == null || TextUtils.isEmpty(model.subAppTypeUrl)) {
            return;
        }
        String flag = model.id + "home5.0.3";
        // The timestamp is written only on the first launch, and the grid is redrawn only then;
        // later launches skip the refresh. The adapter must be non-null when the timestamp is
        // empty.
        if (TextUtils.isEmpty(AdvertCache.getTimestamp(flag))) {//如果打开该应用了就设置为不显示角标
            AdvertCache.saveTimestamp(flag, System.currentTimeMillis());
            //刷新一次
            adapter.notifyDataSetChanged();
        }

        // The type comparison is case-sensitive. Any other type saves the timestamp but opens
        // nothing.
        if ("H5".equals(model.subAppType)) {
            openH5SubApp(item, model);
        } else if ("NATIVE".equals(model.subAppType)) {
            openNativeSubApp(item, model);
        } else if ("APPLET".equals(model.subAppType)) {
            openUri(item, model);
        }
    }

    private static void openH5SubApp(BaseActivity item, SPSubApp model) {
        // URLs with this prefix open as a VIEW intent through openUri. Other H5 URLs use
        // BrowserLauncher.openUrl when h5Type equals the checked literal, and openBrowser
        // otherwise.
        if (model.subAppTypeUrl.startsWith("wifikey")) {
            openUri(item, model);
        } else if ("WIFI_WEB".equals(model.h5Type)) {
            BrowserLauncher.openUrl(item, model.subAppTypeUrl);
        } else {
            BrowserLauncher.openBrowser(item, model.subAppTypeUrl);
        }
    }

    private static void openNativeSubApp(BaseActivity item, SPSubApp model) {
        // Rewrites the action prefix on the model itself, so the model keeps the rewritten URL
        // after this call.
        if (model.subAppTypeUrl.contains("com.wifipay.action")) {
            model.subAppTypeUrl = model.subAppTypeUrl.replace("com.wifipay.action", "com.openpay.action");
        }
        Intent intent = new Intent(model.subAppTypeUrl);
        // Limiting the intent to this app's package means only this app's own activities can
        // handle the action. If none matches, the exception is logged below.
        intent.setPackage(AppContext.getInstance().getApplication().getPackageName());
        try {
            item.startActivity(intent);
        } catch (Exception e) {
            Logger2.e("Exception", e);
        }
    }

    /**
     * Parse or launch failures, such as no activity handling the URI, are logged rather than
     * thrown.
     */
    private static void openUri(BaseActivity item, SPSubApp model) {
        Uri uri;
        try {
            uri = Uri.parse(model.subAppTypeUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            item.startActivity(intent);
        } catch (Exception e) {
            Logger2.e("Exception", e);
        }
    }
}
