/*
 * Exposes native methods to page JavaScript through a WebView JavaScript interface. Most methods
 * only forward a fixed action key, sometimes with the page's string, to the ActionDispatcher given
 * at construction, and that dispatcher decides what the app does. The others answer directly:
 * getUserInfo assembles account and device fields into a JSON string, push and pop navigate with
 * the held Activity, and sign returns an RsaSigner signature. WebView calls annotated methods on
 * its own background thread, so the dispatcher and the Activity calls run off the main thread.
 */
package com.velvilor.wallet.bizbase.hybrid.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.pay.pay.util.RsaSigner;

import org.json.JSONObject;

public class JsBridge {

    /**
     * Activity that push starts screens from and pop finishes.
     */
    private Activity mActivity;
    /**
     * Receives every forwarded action key; it is used without a null check, so a non-null
     * dispatcher is a precondition.
     */
    private ActionDispatcher callback;

    public JsBridge(Activity activity, ActionDispatcher callback) {
        this.mActivity = activity;
        this.callback = callback;
    }

    /**
     * The identity, bank-card and phone verification calls each forward only a fixed key with a
     * null argument, and the dispatcher chooses the screen.
     */
    @JavascriptInterface
    public void verifyIdentity() {
        callback.dispatch("certification", null);
    }

    @JavascriptInterface
    public void verifyMoreBankCard() {
        callback.dispatch("add_card", null);
    }

    @JavascriptInterface
    public void verifyPhoneNum() {
        callback.dispatch("authentication_phone", null);
    }

    /**
     * 获取用户信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        // Stays empty if any lookup or put throws, because it is assigned only after every field
        // is added, so the page gets an empty string rather than partial JSON.
        String objectInfo = "";
        try {
            JSONObject jsonObject = new JSONObject();
            LoginResult loginResult = ServiceManager.getInstance().getAuthService().getUserInfo();
            // Account fields are added only when a user is logged in; without one, the page still
            // receives the app and device fields.
            if (loginResult != null) {
                jsonObject.put("uhId", loginResult.getUhid());
                jsonObject.put("uhid", loginResult.getUhid());
                jsonObject.put("wallet_token", loginResult.getThirdToken());
                jsonObject.put("wifi_token", loginResult.getOutToken());
                jsonObject.put("outToken", loginResult.getOutToken());
                jsonObject.put("lxToken", (String) DeviceInfo2.getInstance().getExtra("extra_lianxin_token"));
                jsonObject.put("lxDev", AppInfo.getLxDev());
                jsonObject.put("tokenAppId", AppInfo.getBizId());
            }
            // Written again outside the login branch so that tokenAppId is present whether or not
            // a user is logged in.
            jsonObject.put("tokenAppId", AppInfo.getBizId());
            jsonObject.put("sourceApp", AppInfo.getAppId());

            jsonObject.put("dhId", DeviceInfo2.getInstance().getScreenSize());
            jsonObject.put("deviceInfo", DeviceInfo2.getInstance().getScreenSize());
            jsonObject.put("app_os_type", "Android");
            jsonObject.put("imei", DeviceInfo2.getInstance().getSimSerial());
            jsonObject.put("wifiAppId", AppInfo.getBizId());
            jsonObject.put("app_device_info", DeviceInfo2.getInstance().getMacAddress());
            jsonObject.put("os_version", Build.VERSION.RELEASE);
            jsonObject.put("app_id", AppInfo.getPlatformAppId());
            // Same value that getVersion reports.
            jsonObject.put("app_version", "5.0.3");
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            objectInfo = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objectInfo;
    }

    /**
     * 监听银行卡解绑结果
     */
    @JavascriptInterface
    public void cardUnbind() {
        callback.dispatch("unbind_card", null);
    }

    /**
     * 监听银行卡解绑页面关闭生命周期
     */
    @JavascriptInterface
    public void closeUnbind() {
        callback.dispatch("unbind_close", null);
    }

    /**
     * WIFI浏览器页面跳转
     */
    @JavascriptInterface
    public void openWebPageForWifiBrower(String wifiH5Url) {
        callback.dispatch("open_wifi_browser", wifiH5Url);
    }

    /**
     * 获取SDK版本
     */
    @JavascriptInterface
    public String getVersion() {
        return "5.0.3";
    }

    /**
     * 获取渠道号
     */
    @JavascriptInterface
    public String getWIFIChannel() {
        return DeviceInfo2.getInstance().getChannelId();
    }

    /**
     * H5跳转
     */
    @JavascriptInterface
    public void push(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Web URLs go through BrowserLauncher.openUrl, which first offers them as deep links and
        // otherwise opens the in-app browser. A wifikey URL is handed to the system as a VIEW
        // intent, and any other scheme is ignored silently.
        if (url.startsWith("http") || url.startsWith("https")) {
            BrowserLauncher.openUrl(mActivity, url);
        } else if (url.startsWith("wifikey")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 关闭当前页面
     */
    @JavascriptInterface
    public void pop() {
        // Closes the hosting page directly instead of going through the dispatcher.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * 监听校验密码接口
     */
    @JavascriptInterface
    public void checkPassword() {
        callback.dispatch("check_pwd", null);
    }

    /**
     * H5关闭方法
     */
    @JavascriptInterface
    public void closeBrowser() {
        callback.dispatch("close_browser", null);
    }

    /**
     * SDK授权登录
     */
    @JavascriptInterface
    public void authLogin() {
        callback.dispatch("auth_login", null);
    }

    /**
     * 获取H5参数
     */
    @JavascriptInterface
    public void getParms(String params) {
        callback.dispatch("get_parms", params);
    }

    /**
     * 以&拼接两个参数后分发结果通知
     */
    @JavascriptInterface
    public void notifyResult(String operResult, String resultData) {
        // Joins with one ampersand, so "0" and "{}" become "0&{}"; a null argument is appended as
        // the text null.
        StringBuffer params = new StringBuffer();
        params.append(operResult).append("&");
        params.append(resultData);
        callback.dispatch("notify_result", params.toString());
    }

    /**
     * 实名认证同意
     */
    @JavascriptInterface
    public void agree() {
        callback.dispatch("real_name_agree", null);
    }

    @JavascriptInterface
    public String sign(String uhid, String shortToken) {
        // Returns the RsaSigner result straight to the page; the dispatcher is not involved.
        return RsaSigner.sign(uhid, shortToken);
    }

}
