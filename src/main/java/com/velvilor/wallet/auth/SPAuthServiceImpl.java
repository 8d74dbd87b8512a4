/*
 * Holds the wallet's own login state and trades the host app's user id and token for it. The
 * host's AppAuthCallback is kept in MemoryCache; doAppLogin asks the host to log in, reads id and
 * token back through that callback and hands them to exchangeTokenIfNecessaryWithListener. That
 * method reports success at once when the cached SPUserInfo still matches, and otherwise logs out,
 * queues the listener weakly and sends a third-login request whose outcome goes to every queued
 * listener before the queue is emptied.
 */
package com.velvilor.wallet.auth;

import android.support.annotation.Keep;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.net.NetCall;
import com.velvilor.core.net.SPINetRequest;
import com.velvilor.core.store.MemoryCache;
import com.velvilor.core.util.ThreadUtils;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.auth.net.request.DeleteTokenRequest;
import com.velvilor.wallet.auth.net.request.ThirdLoginRequest;
import com.velvilor.wallet.auth.net.response.SPThirdLoginResp;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.other.AppInfo;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.AuthCallback;
import com.velvilor.wallet.bizbase.service.auth.AuthService;
import com.velvilor.wallet.bizbase.ui.BaseActivity;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 钱包SDK鉴权接口.
 */
@Keep
public class SPAuthServiceImpl implements AuthService {
    private static final String KEY_APP_LOGIN_CALLBACK = "APP_LOGIN_CALLBACK";

    /**
     * Listeners waiting for the running exchange; held weakly, added at most once per callback
     * identity, and emptied after each success or failure.
     */
    private List<WeakReference<AuthCallback>> mLoginListeners = new ArrayList<>();

    /**
     * isLogin() is just a null test on this field; it is restored in the constructor, set by a
     * successful exchange, and nulled by logout or a request error.
     */
    private SPUserInfo mCurrentUserInfo;
    /**
     * Last third-login call, kept so cancelThirdLogin can cancel it; null until the first request
     * is built.
     */
    private NetCall mThirdLoginNetCall;

    /**
     * Set when the third-login request starts and cleared only in onCancel.
     */
    private boolean mIsInThirdLoginProgress;

    /**
     * Wraps the callback of the latest doAppLogin; the LoginCallback reads this field when the
     * host answers, not a captured copy, so a later doAppLogin or clearWalletAuthCallback changes
     * who hears that outcome.
     */
    private AuthCallback mAuthCallbackProxy;

    /**
     * A stored record that fails UserInfoStore.isUserInfoValid, for example one saved eleven days
     * ago against the ten-day lifetime, is deleted so the service starts logged out.
     */
    private SPAuthServiceImpl() {
        //用户信息从本地缓存中读取
        SPUserInfo userInfo = UserInfoStore.loadUserInfo();
        if (userInfo != null) {
            if (UserInfoStore.isUserInfoValid(userInfo)) {
                mCurrentUserInfo = userInfo;
            } else {//无效则清理本地缓存
                UserInfoStore.clearUserInfo();
            }
        }
    }

    /**
     * App发生登录状态变更时，通知给SDK
     */
    @Override
    public void setAppLoginCallback(WalletCallbacks.AppAuthCallback callback) {
        // A null callback is ignored, so the one stored earlier stays in place.
        if (callback != null) {
            MemoryCache.put(KEY_APP_LOGIN_CALLBACK, callback);
        }
    }

    /**
     * 在App处于已登录状态下，获取其认证信息实现。
     */
    @Override
    public WalletCallbacks.AppAuthCallback getAppLoginCallback() {
        WalletCallbacks.AppAuthCallback callback = (WalletCallbacks.AppAuthCallback) MemoryCache.get(KEY_APP_LOGIN_CALLBACK);

        // In production builds a missing callback becomes a dynamic proxy that logs the method
        // name and returns null, so callers get a non-null object whose getUserId and getUserToken
        // yield null; other builds get null back.
        if (callback == null && EnvConfig.isProduct()) {
            Object proxy = Proxy.newProxyInstance(WalletCallbacks.AppAuthCallback.class.getClassLoader(),
                    new Class[]{WalletCallbacks.AppAuthCallback.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args)
                                throws Throwable {
                            Logger2.error("AUTH",
                                    "SPWalletInterface.SPIAppAuthCallback proxy called: " + method.getName());
                            return null;
                        }
                    });
            callback = (WalletCallbacks.AppAuthCallback) proxy;
        }

        return callback;
    }

    @Override
    public boolean doAppLogin(@NonNull BaseActivity activity, AuthCallback callback) {
        // Replaced on every call; passing a null callback drops any wrapper left from an earlier
        // call.
        mAuthCallbackProxy = callback == null ? null : new AuthCallbackWrapper(activity, callback);

        // Read straight from MemoryCache rather than through getAppLoginCallback, so there is no
        // proxy fallback: without a registered callback the method returns false and no login
        // starts.
        WalletCallbacks.AppAuthCallback appLoginCallback = (WalletCallbacks.AppAuthCallback) MemoryCache.get(KEY_APP_LOGIN_CALLBACK);
        Asserts.assertTrue("Why call 'doAppLogin' but callback is null?", appLoginCallback != null);
        Logger2.info("AUTH", String.format("appLogin callback is null?: %b", appLoginCallback == null));
        return appLoginCallback != null && appLoginCallback.startAppLogin(activity, new WalletCallbacks.LoginCallback() {
            @Override
            public void onLoginSucceed() {
                // Id and token are read again after the host reports success, so the host's
                // callback must already return the new values.
                String userToken = ServiceManager.getInstance().getAuthService().getAppLoginCallback().getUserToken();
                String userId = ServiceManager.getInstance().getAuthService().getAppLoginCallback().getUserId();
                // Both values must be non-empty to start the exchange; otherwise only a toast and
                // an error log follow, and mAuthCallbackProxy hears neither success nor failure.
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userToken)) {
                    SPAuthServiceImpl.this.exchangeTokenIfNecessaryWithListener(mAuthCallbackProxy, userToken, userId);
                } else {
                    Toast.makeText(AppContext.getInstance().getApplication(),
                            "App登录成功，但钱包SDK获取用户信息为空。请检查并接入 SPWalletApi.initWallet(...)",
                            Toast.LENGTH_SHORT).show();
                    // 不在日志中输出用户Token明文
                    String warning = String.format(Locale.CHINA,
                            "App call loginSucceed, but userId(%s) or userToken(%s) is empty! Please refer to integration doc about SPWalletApi.initWallet(...)",
                            userId, TextUtils.isEmpty(userToken) ? userToken : "***");
                    Logger2.error("AUTH", warning);
                }
            }

            @Override
            public void onLoginFail(String errMsg) {
                final String tag = "AUTH";
                Logger2.error(tag, errMsg);
                if (mAuthCallbackProxy != null) {
                    // Host login failures go straight to the wrapper with code 2001 and never
                    // touch mLoginListeners.
                    mAuthCallbackProxy.onAuthFail(new ErrorInfo("2001", errMsg));
                }
            }
        });
    }

    @Override
    public void clearWalletAuthCallback() {
        // After this, a host failure reaches nobody, and a host success runs the exchange with a
        // null callback, so only listeners already queued are told.
        mAuthCallbackProxy = null;
    }

    /**
     * 与钱包SDK交换信任状态的入口
     * <pre>
     * 1、如果钱包SDK已有登录状态，直接回调{@link AuthCallback#onLoginSuccess(LoginResult)}
     * 2、如果钱包SDK无登录状态，先尝试完成交换Token，然后再回调
     *     如果顺利完成交换，回调{@link AuthCallback#onLoginSuccess(LoginResult)}
     *     如果未能完成交换，回调{@link AuthCallback#onAuthFail(ErrorInfo)}
     * </pre>
     *
     * @param callback  回调接口
     * @param userToken App侧的用户凭证
     * @param uhid      外部唯一用户ID, App自行定义
     */
    @Override
    @MainThread
    public void exchangeTokenIfNecessaryWithListener(AuthCallback callback, @NonNull String userToken, @NonNull String uhid) {
        // Fields here, including the ArrayList of listeners, are read and written without
        // synchronization, so the caller's thread is checked to be the main thread.
        Asserts.assertTrue("Please invoke from main thread!", ThreadUtils.isMainThread());
        // Empty arguments only raise an assertion; if execution continues, the listener is queued
        // after any logout and doExchangeToken reports code 1002 to it.
        if (TextUtils.isEmpty(uhid) || TextUtils.isEmpty(userToken)) {
            Asserts.assertTrue("exchangeToken: uhid & userToken should't be null", false);
        }

        if (callback != null) {
            callback.onAuthStart();
        }
        // A match needs the same token and uhid as the cached user plus a record UserInfoStore
        // still accepts.
        if (isCurrentUserValid(uhid, userToken)) {//如果是当前用户，并且token有效，直接通知成功
            if (callback != null) {
                callback.onLoginSuccess(mCurrentUserInfo);
            }

        } else {//如果不是当前用户, 或者token无效
            // The old user is logged out first, so its token is deleted and isLogin() is false
            // while the new exchange runs.
            if (isLogin()) {
                logout();
            }

            if (callback != null) {
                boolean exist = false;
                for (WeakReference<AuthCallback> each : mLoginListeners) {
                    if (each.get() == callback) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    mLoginListeners.add(new WeakReference<>(callback));
                }
            }

            // Runs even with a null callback, so listeners queued by earlier calls are still
            // answered.
            doExchangeToken(userToken, uhid);
        }
    }

    @Override
    public SPUserInfo getUserInfo() {
        if (isLogin()) {
            Asserts.assertTrue("Login, but userInfo is null", mCurrentUserInfo != null);
        }
        return mCurrentUserInfo;
    }

    @Override
    public boolean isAppContainValidAuthInfo() {
        // Goes through ServiceManager's auth service, so the production proxy can apply: with no
        // registered callback its null id makes this false.
        WalletCallbacks.AppAuthCallback appLoginCallback = ServiceManager.getInstance().getAuthService().getAppLoginCallback();
        return appLoginCallback != null
                && !TextUtils.isEmpty(appLoginCallback.getUserId())
                && !TextUtils.isEmpty(appLoginCallback.getUserToken());
    }

    @Override
    public boolean isLogin() {
        return mCurrentUserInfo != null;
    }

    /**
     * A record built nine days ago passes the validity part, one built exactly ten days ago does
     * not, since the age test is strict.
     */
    private boolean isCurrentUserValid(String uhid, String userToken) {
        return mCurrentUserInfo != null
                && mCurrentUserInfo.getOutToken().equals(userToken)
                && mCurrentUserInfo.getUhid().equals(uhid)
                && UserInfoStore.isUserInfoValid(mCurrentUserInfo);
    }

    /**
     * 登出.
     */
    @Override
    public void logout() {
        // Token, thirdToken and uhid are read before the stored record is cleared, because the
        // delete request needs them as headers.
        if (isLogin()) {
            //清理本地信息之前先取出，用于通知服务端删除Token
            String userToken = mCurrentUserInfo.getOutToken();
            String thirdToken = mCurrentUserInfo.getThirdToken();
            String uhid = mCurrentUserInfo.getUhid();

            UserInfoStore.clearUserInfo();
            SPINetRequest request = new DeleteTokenRequest();
            request.addHeader("outToken", userToken);
            request.addHeader("app_access_token", thirdToken);
            request.addHeader("uhId", uhid);

            NetCall netCall = request.buildNetCall();
            // Sent with a null callback, so the local logout neither waits for the server nor
            // reacts to its reply.
            netCall.execute(null);
            mCurrentUserInfo = null;
        }
    }

    /**
     * Logs out on an empty or mismatched argument only while logged in; a non-empty uhid becomes
     * the AppInfo channel in every case, even right after a logout.
     */
    @Override
    public void preCheckWalletEntryAuthInfo(String uhid, String userToken) {
        //信息缺失或不是当前有效用户，则登出
        if ((TextUtils.isEmpty(uhid) || TextUtils.isEmpty(userToken)
                || !isCurrentUserValid(uhid, userToken)) && isLogin()) {
            logout();
        }

        if (!TextUtils.isEmpty(uhid)) {
            AppInfo.setChannel(uhid);
        }

    }

    private void doExchangeToken(String outToken, String uhid) {
        // Empty values send no request; queued listeners get code 1002 straight away and the queue
        // is cleared.
        if (TextUtils.isEmpty(outToken) || TextUtils.isEmpty(uhid)) {
            onAuthFail(new ErrorInfo("1002",
                    String.format("Invalid param, outToken:(%s), uhid:(%s)", outToken, uhid)));
            return;
        }

        SPINetRequest request = new ThirdLoginRequest.Builder().setOutToken(outToken).setUhid(uhid).build();
        request.addHeader("outToken", outToken);
        request.addHeader("uhId", uhid);
        request.addParam("lxToken", DeviceInfo2.getInstance().getExtra("extra_lianxin_token"));
        mThirdLoginNetCall = request.buildNetCall();
        mThirdLoginNetCall.execute(new GenericNetCallback<SPThirdLoginResp>() {
            @Override
            public void onSuccess(@NonNull SPThirdLoginResp respData, Object tag) {
                onThirdLoginSucceed(respData, tag);
            }

            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                mIsInThirdLoginProgress = true;
            }

            public void onThirdLoginSucceed(@NonNull SPThirdLoginResp respData, Object tag) {
                // The timestamp is the local clock when the response arrives, which starts the
                // ten-day window checked by UserInfoStore.
                SPUserInfo.Builder builder = new SPUserInfo.Builder()
                        .setOutToken(outToken)
                        .setUhid(uhid)
                        .setTokenTimestamp(System.currentTimeMillis());
                // Without resultObject the user has no thirdToken: isLogin() turns true, yet
                // isUserInfoValid rejects the record, so the next matching exchange or a restart
                // drops it.
                if (respData != null && respData.resultObject != null) {
                    builder.setLoginName(respData.resultObject.loginName)
                            .setMemberId(respData.resultObject.memberId)
                            .setThirdToken(respData.resultObject.thirdToken);
                }
                mCurrentUserInfo = builder.build();
                UserInfoStore.saveUserInfo(mCurrentUserInfo);
                onAuthSucceed();
            }


            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                mCurrentUserInfo = null;
                ErrorInfo err = new ErrorInfo(errorInfo.getCode(), errorInfo.getMessage());
                onAuthFail(err);

                //错误已在此处理完毕
                return true;
            }


            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
                mIsInThirdLoginProgress = false;
            }
        });
    }

    @Override
    public boolean isInThirdLoginProgress() {
        return mIsInThirdLoginProgress;
    }

    @Override
    public void cancelThirdLogin() {
        if (mThirdLoginNetCall != null) {
            mThirdLoginNetCall.cancel();
        }
    }

    private void onAuthSucceed() {
        for (WeakReference<AuthCallback> each : mLoginListeners) {
            AuthCallback callback = each.get();
            if (callback != null) {
                callback.onLoginSuccess(mCurrentUserInfo);
            }
        }
        mLoginListeners.clear();
    }

    private void onAuthFail(ErrorInfo errorInfo) {
        for (WeakReference<AuthCallback> each : mLoginListeners) {
            AuthCallback callback = each.get();
            if (callback != null) {
                callback.onAuthFail(errorInfo);
            }
        }
        mLoginListeners.clear();
    }
}
