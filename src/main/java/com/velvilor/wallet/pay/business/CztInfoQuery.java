/*
 * Queries the user's home-page account and payment-tool information over the network and hands the
 * parsed response to a UserInfoCallback. queryHomeCztInfo builds a QueryInfosRequest whose
 * parameters depend on withMerchant, then executes it with an anonymous callback that handles the
 * dialogs. On success, a frozen account in the merchant flow shows a dialog instead of calling
 * back, and every other success calls back with the response. On errors the callback receives a
 * null response, except for login-expired codes other than "100", which get no callback and are
 * reported as unhandled.
 */
package com.velvilor.wallet.pay.business;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.config.AppConstants;
import com.velvilor.wallet.bizbase.hybrid.util.BrowserLauncher;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.request.QueryInfosRequest;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.store.StoreFactory;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.widget.AlertDialog2.NegativeListener;
import com.velvilor.wallet.framework.widget.AlertDialog2.PositiveListener;
import com.velvilor.wallet.pay.pay.payflow.UserInfoCallback;
import com.velvilor.wallet.pay.pay.util.PayResultSender;

import java.util.HashMap;
import java.util.Map;

public class CztInfoQuery {


    /**
     * 首页查询接口
     */
    public static void queryHomeCztInfo(final BaseActivity activity,
                                        final UserInfoCallback callback,
                                        final boolean withMerchant,
                                        String payAmount,
                                        String merchantNo) {
        // Both branches ask for payment tools with isNeedPaymentTool=Y. Only the merchant flow
        // adds merchantNo and the pay amount, and only that flow later acts on the isFreeze flag.
        QueryInfosRequest request = new QueryInfosRequest();
        if (withMerchant) {
            request.addParam("merchantNo", merchantNo);
            request.addParam("isNeedPaymentTool", "Y");
            request.addParam("", payAmount);
        } else {
            request.addParam("isNeedPaymentTool", "Y");
        }
        request.buildNetCall().execute(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
                // Runs when the request starts, and it dismisses the activity's loading dialog
                // rather than showing one.
                activity.dismissLoadingDialog();
            }

            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp result, Object tag) {
                handleResponse(result, tag);
            }

            // There are three outcomes. The merchant flow with isFreeze set shows the freeze
            // dialog without calling the callback. A missing resultObject or paymentTool calls
            // back at once. Otherwise certNo is cached and then the callback runs.
            public void handleResponse(@NonNull SPHomeCztInfoResp result, Object tag) {
                if (withMerchant
                        && result.resultObject != null
                        && result.resultObject.isFreeze) {
                    // Every "|" character is removed from the message before display. The negative
                    // listener finishes the activity and then opens the self-appeal page, and the
                    // positive listener reports result code -2 with callback_number 0002 through
                    // PayResultSender.
                    activity.showCancelableDialog(null,
                            result.resultMessage.replace("|", ""),
                            activity.getString(R.string.wifipay_to_solve),
                            new NegativeListener() {
                                @Override
                                public void onNegative() {
                                    activity.finish();
                                    BrowserLauncher.openBrowser(activity, AppConstants.selfAppealUrl);
                                }
                            },
                            activity.getString(R.string.wifipay_common_cancel),
                            new PositiveListener() {
                                @Override
                                public void onPositive() {
                                    Map<String, String> data = new HashMap<>();
                                    data.put("callback_number", "0002");
                                    PayResultSender.sendResult(activity, -2, "", data);
                                }
                            }, false);
                } else if (result.resultObject == null) {
                    callback.onUserInfoResult(result, "");
                } else {
                    // A response without payment tools is passed on as is, which skips the certNo
                    // caching below.
                    if (result.resultObject.paymentTool == null) {
                        callback.onUserInfoResult(result, "");
                        return;
                    }

                    String realNewName = "";
                    Logger2.debug("PAY_COMMON_TAG", "resultCode==" + SPResponseCode.SUCCESS.getCode());
                    if (TextUtils.isEmpty(result.resultObject.certNo)) {
                        Logger2.debug("PAY_COMMON_TAG", "");
                        realNewName = "";
                    } else if (!TextUtils.isEmpty(result.resultObject.certNo)) {
                        Logger2.debug("PAY_COMMON_TAG", "");
                        realNewName = "";
                        // A non-empty certificate number is cached in the personal store under
                        // "certNo". An empty one leaves any value stored earlier untouched.
                        StoreFactory.personalStore().set("certNo", result.resultObject.certNo);
                        if (!TextUtils.isEmpty(result.resultObject.isSetDigitPwd)
                                && TextUtils.equals("", result.resultObject.isSetDigitPwd)) {
                            Logger2.debug("PAY_COMMON_TAG", "已实名 已设置支付密码");
                        } else if (!TextUtils.isEmpty(result.resultObject.isSetDigitPwd)
                                && TextUtils.equals("", result.resultObject.isSetDigitPwd)) {
                            Logger2.debug("PAY_COMMON_TAG", "");
                            realNewName = "";
                        } else {
                            Logger2.debug("PAY_COMMON_TAG", "");
                        }
                    }
                    callback.onUserInfoResult(result, realNewName);
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // Returning false reports the error as not handled here. This happens for every
                // login-expired code, and of those only "100" still notifies the callback with a
                // null result.
                boolean handled = false;
                Logger2.debug("PAY_COMMON_TAG", "queryHomeCztInfo resultCode==" + SPResponseCode.SUCCESS.getCode());
                if (NetResponseCodes.getLoginExpiredCodes().contains(errorInfo.getCode())) {
                    if ("100".equals(errorInfo.getCode())) {
                        callback.onUserInfoResult(null, "");
                    }
                } else {
                    // Any other error notifies the callback with a null response, so callers must
                    // accept null.
                    callback.onUserInfoResult(null, "");
                    handled = true;
                }
                return handled;
            }

            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
                // On cancel, the activity's dialogs are cleared.
                activity.clearDialogs();
            }
        });

    }


}
