/*
 * Sits between a business caller and its target screen and makes sure the user is logged in before
 * that screen opens. The target Intent comes from the "biz_target_intent" extra. That Intent also
 * carries a service name and an instance hash, which together key an entry in ServiceRegistry. If
 * the user is already logged in, or the target is SPHybridActivity, the target starts at once with
 * request 1001. Otherwise login runs through thirdLogin or doAppLogin, and then either
 * onLoginSuccess starts the target or onAuthFail reports -2 to the service. Every finish removes
 * the registry entry and the task's entry class.
 */
package com.velvilor.wallet.bizbase.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.api.WalletCallbacks.LoginCallback;
import com.velvilor.wallet.auth.session.TaskActivityManager;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.bizbase.common.ConfigProvider;
import com.velvilor.wallet.bizbase.common.IntHolder;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.R;

import java.util.Locale;

/**
 * @Description 鉴权中转Activity
 */

public class SPAuthBridgeActivity extends AuthActivity {

    /**
     * Set through setAuthCallback and read only when a result for request code 1002 arrives.
     */
    private LoginCallback authCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisibility(View.GONE);
        // Fully transparent status bar.
        setStatusBarColor(this, Color.parseColor("#00000000"));
        setContentView(R.layout.wifipay_pay_entry);
        // A restored instance skips the whole check-and-launch sequence, so the login flow and the
        // target launch are not repeated.
        if (savedInstanceState == null) {
            preCheckAuth();
            //把当前任务ID通知给业务服务
            notifyTaskStarted();

            //获取业务层传问过来的intent
            Intent targetIntent = getIntent().getParcelableExtra("biz_target_intent");

            //先检查是否已经登陆，如果使用的没有登陆，那么提示登陆
            if (ServiceManager.getInstance().getAuthService().isLogin() || isHybridTarget()) {
                Logger2.log("AUTH", "已登录或是HybridActivity，直接跳到业务:" + targetIntent.getComponent().getClassName());
                // Request 1001 marks the target launch, and onActivityResult finishes this bridge
                // when it returns.
                startActivityForResult(targetIntent, 1001);
            } else {
                /** 检查是否包含auth_info */
                if (ServiceManager.getInstance().getAuthService().isAppContainValidAuthInfo()) {
                    // When the app already holds valid auth info, login goes through thirdLogin
                    // instead of doAppLogin.
                    thirdLogin();
                }else{
                    Logger2.log("AUTH", "未登录，开始 doAppLogin");
                    /** 否则直接执行鉴权 */
                    if (!ServiceManager.getInstance().getAuthService().doAppLogin(this, this)) {
                        // When doAppLogin returns false, the bridge finishes immediately.
                        finish();
                    }
                }
            }
        }
    }

    /**
     * The two-argument startActivityForResult also ends up here, so every launch records the
     * task's entry class. The hybrid check looks at the extra's target, not at the intent passed
     * in.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        try {
            if (!isHybridTarget()) {
                TaskActivityManager.getInstance().registerEntryClass(getTaskId(), Class.forName(intent.getComponent().getClassName()));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // An unloadable class is only reported, and the launch below still goes ahead.
            Asserts.fail(String.format("ClassNotFoundException: %s", intent.getComponent().getClassName()));
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * 结束时释放服务实例并移除任务入口类
     */
    @Override
    public void finish() {
        // Runs on every exit path: the 1001 result, an auth failure, or doAppLogin returning
        // false.
        super.finish();
        releaseServiceInstance();
        TaskActivityManager.getInstance().removeEntryClass(getTaskId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1001 == requestCode) {
            finish();
        }else if (1002 == requestCode){
            if (authCallback != null){
                if (resultCode == Activity.RESULT_OK) {
                    authCallback.onLoginSucceed();
                } else {
                    // Any result other than RESULT_OK, including a cancel, is reported as "登录取消".
                    authCallback.onLoginFail("登录取消");
                }
            }
        }
    }

    @Override
    public void onLoginSuccess(LoginResult result) {
        super.onLoginSuccess(result);
        // After login the target starts the same way as on the already-logged-in path.
        startTargetActivity();
    }

    @Override
    public void onAuthFail(ErrorInfo e) {
        super.onAuthFail(e);
        Intent targetIntent = getIntent().getParcelableExtra("biz_target_intent");
        // Defaults to -1 when the target Intent has no instance extra.
        int instanceHashCode = targetIntent.getIntExtra("KEY_SERVICE_INSTANCE", -1);
        String serviceName = targetIntent.getStringExtra("KEY_SERVICE_NAME");
        Object targetService = ServiceRegistry.getService(serviceName, instanceHashCode);
        // Only a ConfigProvider receives the -2 failure result. Any other value, including null,
        // goes to Asserts.fail with its simple class name or "null".
        if (targetService instanceof ConfigProvider) {
            ((ConfigProvider) targetService).getConfig().onResult(-2, "钱包登录失败", null);//登录失败，回调业务层
        } else {
            Asserts.fail(String.format(Locale.CHINA, "Your service instance should be inherit SPICallbackService!(instance instance is:%s)",
                    targetService != null ? targetService.getClass().getSimpleName() : "null"));
        }
        // finish removes the registry entry, so the failure callback above has to run first.
        finish();
    }

    public void setAuthCallback(LoginCallback baseBizPlugin){
        authCallback = baseBizPlugin;
    }

    private void startTargetActivity() {
        //获取业务层传递过来的intent
        Intent targetIntent = getIntent().getParcelableExtra("biz_target_intent");
        startActivityForResult(targetIntent, 1001);
    }

    private void releaseServiceInstance() {
        Intent targetIntent = getIntent().getParcelableExtra("biz_target_intent");
        int instanceHashCode = targetIntent.getIntExtra("KEY_SERVICE_INSTANCE", -1);
        String serviceName = targetIntent.getStringExtra("KEY_SERVICE_NAME");
        // A null or empty service name skips removal.
        if (!TextUtils.isEmpty(serviceName)) {//对serviceName做一个空指针的判断
            ServiceRegistry.removeService(serviceName, instanceHashCode);
        }
    }

    private void notifyTaskStarted() {
        Intent targetIntent = getIntent().getParcelableExtra("biz_target_intent");
        int instanceHashCode = targetIntent.getIntExtra("KEY_SERVICE_INSTANCE", -1);
        String serviceName = targetIntent.getStringExtra("KEY_SERVICE_NAME");
        Object targetService = ServiceRegistry.getService(serviceName, instanceHashCode);
        // The service receives this task's ID only if it is an IntHolder.
        if (targetService instanceof IntHolder) {
            ((IntHolder) targetService).setValue(getTaskId());
        }
    }

    /**
     * 判断下这个动作 是否是用的 SPHybridActivity
     */
    private boolean isHybridTarget() {
        Intent targetIntent = getIntent().getParcelableExtra("biz_target_intent");
        // Compares fully qualified class names.
        return SPHybridActivity.class.getName().equals(targetIntent.getComponent().getClassName());
    }
}
