/*
 * Decorates an AuthCallback so that a BaseActivity's loading view follows the auth flow: it is
 * shown on start and hidden on success or failure, each time before the delegate is called. The
 * activity is held weakly and skipped once it is collected or finishing, and a null delegate is
 * simply not called. A successful login also sends a synchronous local broadcast so receivers
 * registered for that action learn of it.
 */
package com.velvilor.wallet.auth;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.wallet.bizbase.service.auth.AuthCallback;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.ui.BaseActivity;

import java.lang.ref.WeakReference;

public class AuthCallbackWrapper implements AuthCallback {

    private AuthCallback delegate;
    /**
     * Held weakly, so this wrapper does not keep the activity from being collected.
     */
    private WeakReference<BaseActivity> activityRef;

    private AuthCallbackWrapper(){
    }

    public AuthCallbackWrapper(BaseActivity context, AuthCallback delegate){
        this.activityRef = new WeakReference<>(context);
        this.delegate = delegate;
    }

    @Override
    public void onAuthStart() {
       BaseActivity activity = activityRef.get();
        if(activity != null && !activity.isFinishing()){
            activity.showLoading();
        }

        if(delegate != null){
            delegate.onAuthStart();
        }
    }

    @Override
    public void onLoginSuccess(LoginResult result) {
        BaseActivity activity = activityRef.get();
        if(activity != null && !activity.isFinishing()){
            activity.hideLoadingView();
        }

        // The delegate runs before the broadcast, and sendBroadcastSync delivers to local
        // receivers before this method returns.
        if(delegate != null){
            delegate.onLoginSuccess(result);
        }

        //通知钱包登录成功
        LocalBroadcastManager.getInstance(AppContext.getInstance().getApplication())
                .sendBroadcastSync(new Intent("BROADCAST_WALLET_LOGIN_SUCCEED"));
    }

    @Override
    public void onAuthFail(ErrorInfo errorInfo) {
        BaseActivity activity = activityRef.get();
        if(activity != null && !activity.isFinishing()){
            activity.hideLoadingView();
        }

        if(delegate != null){
            delegate.onAuthFail(errorInfo);
        }
    }
}
