package com.velvilor.wallet.bizbase.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.auth.session.TaskActivityManager;
import com.velvilor.wallet.bindcard.activity.SPBindCardActivity;
import com.velvilor.wallet.bindcard.params.SignParams;
import com.velvilor.wallet.bindcard.params.SourceCallbackParams;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.bizbase.hybrid.SPHybridActivity;
import com.velvilor.wallet.bizbase.hybrid.params.BrowserParamsHolder;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.ui.ActivityHelper;
import com.velvilor.wallet.bizbase.ui.SPBlankActivity;
import com.velvilor.wallet.common.walletsdk_common.bean.PreOrderRespone;
import com.velvilor.wallet.face.model.FaceAuthParams;
import com.velvilor.wallet.face.ui.SPFaceLivenessEntryActivity;
import com.velvilor.wallet.home.bankcard.activity.SPIdentityCheckActivity;
import com.velvilor.wallet.home.homepage.ui.SPHomeActivity;
import com.velvilor.wallet.ksface.launch.BioassaySession;
import com.velvilor.wallet.pay.pay.helper.PreOrderHolder;
import com.velvilor.wallet.pay.pay.util.PayResultSender;
import com.velvilor.wallet.pay.pay.ui.SPPayEntryActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Navigator {

    public static void startHome(@NonNull Activity activity, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("HOME_CLEARTOP_REASON", "inner_jump");
        ActivityHelper.launchActivity(activity, SPHomeActivity.class, bundle, requestCode);
    }

    //拉起支付
    public static boolean pay(@NonNull Activity activity, @NonNull String orderInfo, WalletCallbacks.ResultCallback callback, boolean skipCheckPlatLogin) {
        if (orderInfo == null) {
            Asserts.assertTrue("You must pass the param 'orderInfo'!", orderInfo != null);
        }
        return startPaymentFlow(activity, createPayment(orderInfo, callback, skipCheckPlatLogin));
    }

    //拉起支付
    public static boolean payWithPreOrder(@NonNull Activity activity, @NonNull PreOrderRespone orderInfo, WalletCallbacks.ResultCallback callback) {
        if (orderInfo == null) {
            Asserts.assertTrue("You must pass the param 'orderInfo'!", orderInfo != null);
        }
        return startPaymentFlow(activity, createPayment(orderInfo, callback));
    }

    //绑卡
    public static void bindCard(@NonNull Activity activity, @NonNull SPBindCardParam params, WalletCallbacks.ResultCallback callback, boolean skipCheckPlatLogin) {
        if (!ServiceRegistry.isRegistered("SERVICE_KEY_BINDCARD_SERVICE")) {
            SignParams signParams = new SignParams(params, callback);
            ServiceRegistry.register("SERVICE_KEY_BINDCARD_SERVICE", signParams.hashCode(), signParams);
            Intent intent = SPBindCardActivity.createServiceIntent(signParams.hashCode());
            if (skipCheckPlatLogin) {
                BizActivityLauncher.launch(activity, intent);
            } else {
                activity.startActivity(intent);
            }

        } else {
            Logger2.logWarn("Start bindCard again, ignored!!");
        }
    }

    public static void checkIdentity(@NonNull Activity activity, @NonNull String orderInfo, WalletCallbacks.ResultCallback callback) {
        if (!ServiceRegistry.isRegistered("SERVICE_KEY_IDENTITY_CHECK_SERVICE")) {
            SourceCallbackParams sourceCallbackParams = new SourceCallbackParams(orderInfo, callback);
            ServiceRegistry.register("SERVICE_KEY_IDENTITY_CHECK_SERVICE", sourceCallbackParams.hashCode(), sourceCallbackParams);
            BizActivityLauncher.launch(activity, SPIdentityCheckActivity.createIntent(sourceCallbackParams.hashCode()));
        }
    }

    private static boolean startPaymentFlow(@NonNull Activity activity, PreOrderHolder preRequest) {
        if (!ServiceRegistry.isRegistered("SERVICE_KEY_PAYMENT_SERVICE")) {
            Logger2.logInfo("支付服务正常拉起");
            // Register new payment request
            ServiceRegistry.register("SERVICE_KEY_PAYMENT_SERVICE", preRequest.hashCode(), preRequest);

            // Launch the cashier entry
            Intent intent = SPPayEntryActivity.createServiceIntent(preRequest.hashCode());
            BizActivityLauncher.launch(activity, intent);
            return true;

        } else {
            PreOrderHolder previous = (PreOrderHolder) ServiceRegistry.getAll("SERVICE_KEY_PAYMENT_SERVICE").valueAt(0);

            if (activity.getTaskId() != previous.getValue()) {
                Logger2.logInfo(String.format(Locale.CHINA, "已存在支付，拉起新的支付(current taskId:%d, previous taskId:%d)",
                        activity.getTaskId(), previous.getValue()));

                // Send the CANCEL result for previous payment
                Activity previousActivity = TaskActivityManager.getInstance().getActivityByTaskId(previous.getValue());

                if (previousActivity != null) {
                    SPBlankActivity.launch(previousActivity, new SPBlankActivity.ActivityCallback() {
                        @Override
                        public void onActivityReady(SPBlankActivity activity) {
                            Map<String, String> resultExMap = new HashMap<>();
                            resultExMap.put("callback_number", "0021");
                            PayResultSender.sendResult(activity, -3, "用户取消", resultExMap);
                        }
                    });
                }
                ServiceRegistry.register("SERVICE_KEY_PAYMENT_SERVICE", preRequest.hashCode(), preRequest);

                Intent intent = SPPayEntryActivity.createServiceIntent(preRequest.hashCode());
                BizActivityLauncher.launch(activity, intent);
                return true;

            } else {
                Logger2.logInfo("已存在支付，无需创建新的服务");
                Logger2.logWarn("Start cashier from the same Back Stack, ignored!!");
                return false;
            }
        }
    }


    private static PreOrderHolder createPayment(@NonNull String orderInfo, WalletCallbacks.ResultCallback callback, boolean skipCheckPlatLogin) {
        return new PreOrderHolder(orderInfo, callback, skipCheckPlatLogin);
    }

    private static PreOrderHolder createPayment(@NonNull PreOrderRespone preOrderResponse, WalletCallbacks.ResultCallback callback) {
        return new PreOrderHolder(preOrderResponse, callback);
    }


    public static void startFaceCheckForPay(@NonNull Activity activity, String orderInfo, WalletCallbacks.ResultCallback callback, boolean skipCheckPlatLogin) {
        if (!DeviceInfo2.getInstance().hasFeature("LX-21236")) {
            FaceAuthParams params = new FaceAuthParams(orderInfo, callback);
            ServiceRegistry.register("SERVICE_KEY_LIVE_IDENTITY_SERVICE", params.hashCode(), params);
            params.setType(0);
            Intent intent = SPFaceLivenessEntryActivity.createIntent(params.hashCode());
            if (skipCheckPlatLogin) {
                BizActivityLauncher.launch(activity, intent);
            } else {
                activity.startActivity(intent);
            }
        } else if (DeviceInfo2.getInstance().hasFeature("LX-21236")) {
            BioassaySession session = new BioassaySession(orderInfo, callback);
            ServiceRegistry.register("SERVICE_KEY_LIVE_IDENTITY_SERVICE", session.hashCode(), session);
            session.setType(0);
            Intent intent = com.velvilor.wallet.ksface.ui.SPFaceLivenessEntryActivity.newIntent(session.hashCode());
            if (skipCheckPlatLogin) {
                BizActivityLauncher.launch(activity, intent);
            } else {
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 开始活体认证
     */
    public static void startFaceCheck(@NonNull Activity activity, String orderInfo, WalletCallbacks.ResultCallback callback) {
        if (!DeviceInfo2.getInstance().hasFeature("LX-21236")) {
            FaceAuthParams params = new FaceAuthParams(orderInfo, callback);
            params.setFinished(true);
            ServiceRegistry.register("SERVICE_KEY_LIVE_IDENTITY_SERVICE", params.hashCode(), params);
            params.setType(1);
            //开始认证
            SPFaceLivenessEntryActivity.start(activity, params.hashCode(), 0);
        } else {
            BioassaySession session = new BioassaySession(orderInfo, callback);
            ServiceRegistry.register("SERVICE_KEY_LIVE_IDENTITY_SERVICE", session.hashCode(), session);
            session.setType(1);
            activity.startActivity(com.velvilor.wallet.ksface.ui.SPFaceLivenessEntryActivity.newIntent(session.hashCode()));
        }
    }

    /**
     * 开始跳转h5
     *
     * @param activity    当前Activity
     * @param sourceData  打开参数
     * @param requestCode 跳转后的Activity 向上返回request码
     */
    public static void openBrowser(@NonNull Activity activity, @NonNull SPBrowserParams sourceData, int requestCode) {
        BrowserParamsHolder params = new BrowserParamsHolder(sourceData, requestCode);
        ServiceRegistry.register("SERVICE_KEY_OPEN_BROWSER_SERVICE", params.hashCode(), params);

        SPHybridActivity.startForResult(activity, params.hashCode(), requestCode);
    }
}
