/*
 * Adds a fixed set of identity, device and app headers to every request, then lays the request's
 * own headers on top so a caller-set value replaces the default of the same name. buildHeaders
 * also has a side effect: in "other" mode with a valid ticket it stores the ticket salt in
 * HttpRawUtils' raw tag holder, which EncryptInterceptor later reads as its key. Values that are
 * not printable ASCII are URL-encoded before being sent.
 */
package com.velvilor.wallet.bizbase.net.okhttp.interceptor;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.net.okhttp.HttpRawUtils;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.other.SPRSACertManager;
import com.velvilor.wallet.bizbase.other.SPTicketManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Map<String, String> headers = buildHeaders();
        // 在原始的Headers添加到headers里
        for (int i = 0; i < request.headers().size(); i++) {
            // Because the result is a map, a header repeated with several values keeps only its
            // last value.
            headers.put(request.headers().name(i), request.headers().value(i));
        }

        // headers() replaces the whole header set with the merged map.
        request = request.newBuilder().headers(Headers.of(headers)).build();
        return chain.proceed(request);
    }

    @NonNull
    private static Map<String, String> buildHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        // 登录用户信息
        if (ServiceManager.getInstance().getAuthService() != null) {
            // User headers are added only when an auth service exists and returns user info;
            // otherwise only device and app headers go out.
            LoginResult loginResult = ServiceManager.getInstance().getAuthService().getUserInfo();
            if (loginResult != null) {
                putHeader(headers, "app_access_token", loginResult.getThirdToken());
                putHeader(headers, "uhId", loginResult.getUhid());
                putHeader(headers, "outToken", loginResult.getOutToken());
                putHeader(headers, "lxToken", (String) DeviceInfo2.getInstance().getExtra("extra_lianxin_token"));
            }
        }

        putHeader(headers, "lxDev", AppInfo.getLxDev());
        putHeader(headers, "smId", AppInfo.getSmId());
        putHeader(headers, "wifiAppId", AppInfo.getBizId());
        putHeader(headers, "sourceApp", AppInfo.getAppId());
        putHeader(headers, "app_id", AppInfo.getPlatformAppId());
        putHeader(headers, "wifiImei", DeviceInfo2.getInstance().getSimSerial());
        putHeader(headers, "wifiMac", DeviceInfo2.getInstance().getMacAddress());
        putHeader(headers, "app_os_type", "Android");
        putHeader(headers, "imei", DeviceInfo2.getInstance().getSimSerial());
        putHeader(headers, "app_device_info", DeviceInfo2.getInstance().getMacAddress());
        putHeader(headers, "os_version", Build.VERSION.RELEASE);
        putHeader(headers, "app_version", "5.0.3");
        putHeader(headers, "brand", Build.BRAND);
        putHeader(headers, "model", Build.MODEL);
        putHeader(headers, "longi", DeviceInfo2.getInstance().getAppVersion());
        putHeader(headers, "lati", DeviceInfo2.getInstance().getOsVersion());
        putHeader(headers, "dhId", DeviceInfo2.getInstance().getScreenSize());
        // An empty or null channel id is sent as "unknown" in both channel headers.
        String channelId = TextUtils.isEmpty(DeviceInfo2.getInstance().getChannelId()) ? "unknown" : DeviceInfo2.getInstance().getChannelId();
        putHeader(headers, "wifi_channel", channelId);
        putHeader(headers, "wifi_version", Integer.toString(1, 10)); // 固定传版本号
        putHeader(headers, "wifi_channel_new", channelId);
        putHeader(headers, "is_new_pay", String.valueOf(true));
        putHeader(headers, "Content-Type", "application/x-www-form-urlencoded");

        if (EnvConfig.isOtherEnabled()) {
            // Without a valid ticket neither the ticket header nor the salt is set, so
            // EncryptInterceptor, when it encrypts in this mode, fails the request.
            if (SPTicketManager.getInstance().isTicketValid()) {
                putHeader(headers, "ticket", SPTicketManager.getInstance().getTicketInfo().ticket);
                HttpRawUtils.getRawTagHolder().set(SPTicketManager.getInstance().getTicketInfo().salt);
            }
        } else {
            // Certificate mode sends the serial number of the certificate whose public key
            // EncryptInterceptor uses to wrap its random key.
            putHeader(headers, "certSerialNo", SPRSACertManager.getInstance().getCertInfo().getCertSerialNo());
        }
        return headers;
    }

    private static void putHeader(@NonNull HashMap<String, String> params, String key, String value) {
        // Null keys or values are skipped, so an absent field yields no header rather than an
        // empty one.
        if (value != null && key != null) {
            try {
                // Non-printable values are URL-encoded, e.g. "café" becomes "caf%C3%A9"; an empty
                // string also counts as non-printable but encodes to itself.
                if(!isPrintable(value)) {
                    value = URLEncoder.encode(value, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is required on every Java platform, so this branch is not expected to run.
                e.printStackTrace();
            }
            params.put(key, value);
        }
    }

    private static boolean isPrintable(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char ch = s.charAt(i);
            // && binds tighter than ||, so tab and 0x20 to 0x7E pass while other control
            // characters and anything from 127 upward fail.
            if (ch < ' ' && ch != '\t' || ch >= 127) {
                // non-printable
                return false;
            }
        }
        return true;
    }
}
