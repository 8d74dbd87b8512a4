/*
 * Maps a failed response's code to one of six risk prompts, each shown as a dialog on the given
 * activity, and reports the user's choice through ResultCallback. create binds the activity and
 * response. handleRisk returns true when it recognises the code and has shown or posted a dialog,
 * and false otherwise, so the caller can fall back to its own error handling. In most dialogs the
 * first button leads to a remedy screen and reports onCancelled, while the wifipay_next_said
 * button reports onConfirmed.
 */
package com.velvilor.wallet.bizbase.helper;

import android.os.Handler;
import android.text.TextUtils;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.util.NetworkUtil;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.api.WalletCallbacks;
import com.velvilor.wallet.bizbase.bean.SPResponseCode;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.face.tracking.FaceTracker;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.pay.activity.ThawAccountActivity;
import com.velvilor.wallet.user.activity.realname.activity.SPUploadIDCardActivity;

import java.util.Map;

public class RiskHandler {
    private BaseActivity activity;
    private ErrorInfo response;

    private RiskHandler(BaseActivity activity, ErrorInfo response) {
        this.activity = activity;
        this.response = response;
    }

    public static RiskHandler create(BaseActivity activity, ErrorInfo response) {
        return new RiskHandler(activity, response);
    }

    public boolean handleRisk(final ResultCallback callback) {

        // Returning false here tells the caller that no dialog was opened.
        if (response == null || activity == null) return false;
        String code = response.getCode();

        // Each comparison calls equals on the constant code, so a null code throws nothing; it
        // matches no branch and ends in false.
        if (SPResponseCode.RISK_UPLOAD_PHOTOCOPY.getCode().equals(code)) {
            //上传身份证
            activity.showCancelableDialog("", response.getMessage(), activity.getString(R.string.wifipay_upload_promptly), new AlertDialog2.NegativeListener() {

                @Override
                public void onNegative() {
                    // Leaving for the upload screen ends the current flow, so the caller gets
                    // onCancelled.
                    android.content.Intent intent = new android.content.Intent(activity, SPUploadIDCardActivity.class);
                    activity.startActivity(intent);
                    dispatchResult(callback, false);
                }
            }, activity.getString(R.string.wifipay_next_said), new AlertDialog2.PositiveListener() {

                @Override
                public void onPositive() {
                    dispatchResult(callback, true);
                }
            }, false);
            return true;
        } else if (SPResponseCode.RISK_NO_TRADED.getCode().equals(code)) {
            //联系客服
            activity.showCancelableDialog("", response.getMessage(), activity.getString(R.string.wifipay_contact_service), new AlertDialog2.NegativeListener() {

                @Override
                public void onNegative() {
                    String phone = activity.getString(R.string.wifipay_setting_text_number);
                    // Dials the number held in the wifipay_setting_text_number string resource.
                    NetworkUtil.callPhone(phone, activity, 23);
                    dispatchResult(callback, false);
                }
            }, activity.getString(R.string.wifipay_next_said), new AlertDialog2.PositiveListener() {

                @Override
                public void onPositive() {
                    dispatchResult(callback, true);
                }
            }, false);
            return true;
        } else if (SPResponseCode.RISK_REAL_AUTH.getCode().equals(code)) {
            //提额，重新绑卡
            new Handler().post(new Runnable() {

                @Override
                public void run() {
                    activity.showCancelableDialog("", response.getMessage(), activity.getString(R.string.wifipay_upgrade_promptly), new AlertDialog2.NegativeListener() {

                        @Override
                        public void onNegative() {
                            SPBindCardParam param = new SPBindCardParam();
                            param.setBindcardVerify("bindcard_need_verify");
                            param.setBindCardScene("new_pay");
                            param.setBizCode("DEFAULT_PAY");

                            Navigator.bindCard(activity, param, new WalletCallbacks.ResultCallback() {

                                @Override
                                public void onResult(int code, String message, Map<String, Object> data) {
                                    // Only a non-zero bind result reports onConfirmed; a result of
                                    // 0 sends no callback from here.
                                    if (code != 0) {
                                        dispatchResult(callback, true);
                                    }
                                }
                            }, false);
                        }
                    }, activity.getString(R.string.wifipay_next_said), new AlertDialog2.PositiveListener() {

                        @Override
                        public void onPositive() {
                            dispatchResult(callback, true);
                        }
                    }, false);
                }
            });
            // This branch alone posts its dialog through a Handler, so true is returned before the
            // dialog exists. new Handler() needs a Looper on the calling thread.
            return true;
        } else if (SPResponseCode.RISK_APPLY_UNFREEZE.getCode().equals(code)) {
            //解冻
            activity.showCancelableDialog("", response.getMessage(), activity.getString(R.string.wifipay_checkout_promptly), new AlertDialog2.NegativeListener() {

                @Override
                public void onNegative() {
                    android.content.Intent intent = new android.content.Intent(activity, ThawAccountActivity.class);
                    // onCancelled follows at once, without waiting for the result of this
                    // request-code-23 launch.
                    activity.startActivityForResult(intent, 23);
                    dispatchResult(callback, false);
                }
            }, activity.getString(R.string.wifipay_next_said), new AlertDialog2.PositiveListener() {

                @Override
                public void onPositive() {
                    dispatchResult(callback, true);
                }
            }, false);
            return true;
        } else if (SPResponseCode.RISK_AUDIT_PHOTOCOPY.getCode().equals(code)) {
            //上传身份证审核中/上传身份证影像审核中
            activity.showCancelableDialog("", response.getMessage(), activity.getString(R.string.wifipay_alert_btn_i_know), new AlertDialog2.NegativeListener() {

                @Override
                public void onNegative() {
                    // Only on a screen whose simple class name is PayEntryActivity does
                    // acknowledging also show a failure message and close that screen.
                    if ("PayEntryActivity".equals(activity.getClass().getSimpleName())) {
                        activity.showErrorMessage(activity.getString(R.string.wifipay_payee_fail));
                        activity.finish();
                    }
                    // This branch calls onConfirmed directly rather than going through
                    // dispatchResult.
                    if (callback != null) {
                        callback.onConfirmed();
                    }
                }
            }, "", null, false);
            return true;
        } else if (SPResponseCode.RISK_CHECK_LIVE.getCode().equals(code)) {
            String bioassayTicket = (String) response.getExtra("bioassayTicket");

            // Tracking is recorded as the dialog opens, before the user chooses anything.
            FaceTracker.trackCatDialogFace(activity, activity.getClass().getSimpleName(), bioassayTicket, 1, "Native");

            activity.showCancelableDialog("", response.getMessage(), activity.getString(R.string.wifipay_face), new AlertDialog2.NegativeListener() {

                @Override
                public void onNegative() {
                    String bioassayTicket = (String) response.getExtra("bioassayTicket");
                    FaceTracker.trackDialogFaceauth(activity, activity.getClass().getSimpleName(), bioassayTicket, 1, "Native");
                    // Without a ticket, no face check starts and no callback fires.
                    if (response == null || TextUtils.isEmpty(bioassayTicket)) {
                        return;
                    }

                    // The face-check result is ignored, so this button never reaches
                    // ResultCallback.
                    Navigator.startFaceCheck(activity, bioassayTicket, new WalletCallbacks.ResultCallback() {

                        @Override
                        public void onResult(int code, String message, Map<String, Object> data) {
                        }
                    });
                }
            }, activity.getString(R.string.wifipay_next_said), new AlertDialog2.PositiveListener() {

                @Override
                public void onPositive() {
                    dispatchResult(callback, true);
                }
            }, false);
            return true;
        }

        // Any other code shows nothing, and the caller must handle it.
        return false;
    }

    /**
     * true maps to onConfirmed and false to onCancelled; a null callback is skipped.
     */
    private void dispatchResult(ResultCallback callback, boolean isOk) {
        if (callback != null) {
            if (isOk)
                callback.onConfirmed();
            else
                callback.onCancelled();
        }
    }

    public interface ResultCallback {

        void onCancelled();

        void onConfirmed();
    }
}
