/*
 * Keeps a ticket from the getTicket endpoint in SPTicketManager before non-raw requests go out,
 * then passes each request on unchanged. Every such request builds a signed ticket call from a
 * random nonce, the time, the package name and the APK signature. With no valid ticket it fetches
 * one synchronously under a class-wide lock; with a valid ticket near expiry it starts a
 * callback-based refresh instead. handleTicketResponse decodes and checks the reply and stores it
 * stamped with the time it arrived.
 */
package com.velvilor.wallet.bizbase.net.okhttp.interceptor;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.net.NetCall;
import com.velvilor.core.util.AppUtils;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.core.util.StringMasker;
import com.velvilor.core.util.ThreadUtils;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.net.okhttp.HttpRawUtils;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.SPTicketManager;
import com.velvilor.wallet.bizbase.request.TicketRequest.TicketRequestBuilder;
import com.velvilor.wallet.bizbase.response.SPGetTicketResp;
import com.zaltedex.crypto.JNICrypto;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@SuppressWarnings("Convert2Lambda")
public final class TicketInterceptor implements Interceptor {
    /**
     * Set when a refresh call starts and cleared on cancel; checked before another refresh is
     * started.
     */
    private boolean ticketRefreshing = false;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Raw requests and the getTicket call itself skip all ticket logic.
        if (!HttpRawUtils.isRawRequest(request) && !request.url().toString().endsWith("/getTicket.htm")) {
            // The same nonce and timestamp go into the signed string and onto the ticket request.
            String nonceStr = StringMasker.randomString(22);
            String timestamp = String.valueOf(System.currentTimeMillis());
            String pkgName = AppContext.getInstance().getApplication().getPackageName();
            String pkgSign = AppUtils.getApkSignature();
            // Without an APK signature the request fails; dev builds also show the message as a
            // Toast posted to the main thread.
            if (TextUtils.isEmpty(pkgSign)) {
                final String message = "apk签名为空，请参照接入文档设置正确的证书(keystore)";
                if (EnvConfig.isDev()) {
                    ThreadUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.getInstance().getApplication(), message, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                throw new IOException(message, new Throwable(message));
            }
            // Fields are in alphabetical key order with apiVersion fixed at v2, e.g.
            // "apiVersion=v2&nonceStr=…&pkgName=…&pkgSign=…&sourceApp=…&timestamp=…".
            String signSource = String.format("apiVersion=%s&nonceStr=%s&pkgName=%s&pkgSign=%s&sourceApp=%s&timestamp=%s",
                    "v2", nonceStr, pkgName, pkgSign, AppInfo.getAppId(), timestamp);
            // Signing mode follows EnvConfig.isDev(), as does decoding in handleTicketResponse.
            String sign = JNICrypto.sign(signSource, EnvConfig.isDev());
            // The call is built for every request, including ones with a fresh ticket where it is
            // never executed.
            NetCall netCall = new TicketRequestBuilder()
                    .setNonceStr(nonceStr)
                    .setTimestamp(timestamp)
                    .setSign(sign)
                    .setPkgName(pkgName)
                    .setPkgSign(pkgSign)
                    .build().buildNetCall();
            if (SPTicketManager.getInstance().isTicketValid()) {
                if (SPTicketManager.getInstance().isTicketNearExpiry()) {
                    synchronized (TicketInterceptor.class) {
                        // Expiry and the ticketRefreshing flag are rechecked inside the lock, so a
                        // thread that waited on it sees the state left by the thread before it;
                        // the current ticket stays in use meanwhile.
                        if (!ticketRefreshing && SPTicketManager.getInstance().isTicketNearExpiry()) {
                            Logger2.info(NET_TAG, "Ticket will expire. Request ticket in advance!");
                            //noinspection Convert2Lambda
                            netCall.execute(new GenericNetCallback<SPGetTicketResp>() {
                                @Override
                                public void onSuccess(@NonNull SPGetTicketResp o, Object tag) {
                                    onTicketResult(o, tag);
                                }

                                @Override
                                public void onStart(Object tag) {
                                    super.onStart(tag);
                                    ticketRefreshing = true;
                                }

                                public void onTicketResult(@NonNull SPGetTicketResp o, Object tag) {
                                    handleTicketResponse(o);
                                }

                                @Override
                                public void onCancel(Object tag) {
                                    super.onCancel(tag);
                                    ticketRefreshing = false;
                                }
                            });
                        }
                    }

                }
            } else {
                synchronized (TicketInterceptor.class) {
                    // Double check: threads that waited on the lock find the ticket already stored
                    // by the first one and skip their own fetch.
                    if (!SPTicketManager.getInstance().isTicketValid()) {
                        try {
                            // getResponse runs on this request's thread, so the request waits
                            // until the ticket reply is handled.
                            handleTicketResponse(netCall.getResponse(SPGetTicketResp.class));
                        } catch (IOException e) {
                            // A failed fetch is only logged; the original request still proceeds.
                            e.printStackTrace();
                            Logger2.error(NET_TAG, e.getLocalizedMessage());
                        }
                    }
                }
            }
        }
        return chain.proceed(request);
    }

    private static final String NET_TAG = "NET";

    private void handleTicketResponse(Object o) {
        // Anything other than an SPGetTicketResp with a non-empty resultObject is logged as a
        // failure.
        if (o instanceof SPGetTicketResp && !TextUtils.isEmpty(((SPGetTicketResp) o).resultObject)) {
            String decodedTicketResponse = JNICrypto.decode(((SPGetTicketResp) o).resultObject, EnvConfig.isDev());
            // If decoding yields an empty string, nothing is stored and nothing is logged.
            if (!TextUtils.isEmpty(decodedTicketResponse)) {
                SPTicketManager.SPTicketInfo ticketInfo = JsonUtils.fromJson(decodedTicketResponse, SPTicketManager.SPTicketInfo.class);
                // A ticket is stored only with both salt and ticket present, since
                // HeaderInterceptor sends the ticket and EncryptInterceptor keys on the salt.
                if (ticketInfo == null || TextUtils.isEmpty(ticketInfo.salt) || TextUtils.isEmpty(ticketInfo.ticket)) {
                    Logger2.error(NET_TAG, "GetTicket fail! Response ticket info:" + decodedTicketResponse);
                } else {
                    // The receive time is stored alongside the ticket in SPTicketManager.
                    ticketInfo.ticketGotTime = System.currentTimeMillis();
                    SPTicketManager.getInstance().setTicketInfo(ticketInfo);
                    Logger2.info(NET_TAG, "Get and save ticket successfully!");
                }
            }
        } else {
            Logger2.error(NET_TAG, "getTicket fail!");
        }
    }
}
