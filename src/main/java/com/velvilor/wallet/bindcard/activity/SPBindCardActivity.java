/*
 * Runs the bind-card flow as a set of fragment steps tied to a sign service that is looked up in
 * ServiceRegistry by the name and instance id carried in the launching intent. onCreate resolves
 * that service and adds the steps, with a password step only when the param asks for it. Back
 * presses are routed by the current step: the first steps offer to abandon, which reports a cancel
 * through the service config, while the scan and recognition steps return to card-number entry.
 * When another screen relaunches this activity with a sign response or an ErrorInfo, onNewIntent
 * passes it, with the card fields kept here, to the same service callback.
 */
package com.velvilor.wallet.bindcard.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.util.AppUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBindCardParam;
import com.velvilor.wallet.bindcard.bean.BindCardResponse;
import com.velvilor.wallet.bindcard.newcard.BankCardOcrFragment;
import com.velvilor.wallet.bindcard.newcard.NewCardFragment;
import com.velvilor.wallet.bindcard.newcard.CardNumberFragment;
import com.velvilor.wallet.bindcard.newcard.PasswordVerifyFragment;
import com.velvilor.wallet.bindcard.newcard.UploadRecognitionFragment;
import com.velvilor.wallet.bindcard.respone.SPBindCardDoSignResp;
import com.velvilor.wallet.bindcard.params.SignParams;
import com.velvilor.wallet.bindcard.utils.BindCardUtils;
import com.velvilor.wallet.bizbase.service.ServiceRegistry;
import com.velvilor.wallet.bizbase.ui.BaseFragment;
import com.velvilor.wallet.bizbase.ui.ServiceActivity;
import com.velvilor.wallet.framework.analytics.AnalyticsReporter;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.AlertDialog2.NegativeListener;
import com.velvilor.wallet.framework.widget.AlertDialog2.PositiveListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑卡主页
 */
public class SPBindCardActivity extends ServiceActivity {

    /**
     * Set in onCreate only when the intent holds an instance id and the registry returns a
     * SignParams; every result path checks it for null, so a missing service means no steps and no
     * callbacks.
     */
    private SignParams bindCardService;
    /**
     * The card fields are filled through the public setters and copied into the success response
     * in onNewIntent.
     */
    private String bankNum;
    private String bankName;
    private String pwd;
    private String cerNo;

    /**
     * Uses the application context, so the intent can be built without an activity; the two extras
     * are the keys onCreate reads back.
     */
    @NonNull
    public static Intent createServiceIntent(int newServiceInstance) {
        Intent intent = new Intent(AppContext.getInstance().getApplication(), SPBindCardActivity.class);
        intent.putExtra("KEY_SERVICE_NAME", "SERVICE_KEY_BINDCARD_SERVICE");
        intent.putExtra("KEY_SERVICE_INSTANCE", newServiceInstance);
        return intent;
    }

    public static void start(@NonNull Context context, Bundle bundle) {
        Intent intent = new Intent(context, SPBindCardActivity.class);
        intent.putExtras(bundle);
        // CLEAR_TOP with SINGLE_TOP makes an instance already in the task take this bundle through
        // onNewIntent instead of starting a new instance, and clears the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleName(getString(R.string.wifipay_retrieve_pp_verify_title));
        Intent intent = getIntent();
        String serviceName = intent.getStringExtra("KEY_SERVICE_NAME");
        int serviceInstance = intent.getIntExtra("KEY_SERVICE_INSTANCE", -1);
        // -1 is the default when the extra is missing; in that case no service is resolved and the
        // screen gets no steps.
        if (serviceInstance != -1) {
            bindCardService = (SignParams) ServiceRegistry.getService(serviceName, serviceInstance);
            if (bindCardService != null) {
                addFragments(bindCardService.getParam());
            }
        }

    }

    /**
     * Every step gets the same bundle, which carries the param under "bindcardParams".
     */
    private void addFragments(SPBindCardParam bindCardParams) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bindcardParams", bindCardParams);

        //判断是否需要验证密码
        if ("bindcard_need_verify".equals(bindCardParams.getBindcardVerify())) {
            addFragment(R.id.wifipay_fragment_card_password_single, PasswordVerifyFragment.class, bundle);
        }

        addFragment(R.id.wifipay_fragment_card_number, CardNumberFragment.class, bundle);
        addFragment(R.id.wifipay_fragment_identity_check, NewCardFragment.class, bundle);
        addFragment(R.id.wifipay_fragment_scanner_bankcard, BankCardOcrFragment.class, bundle);
        addFragment(R.id.wifipay_fragment_check_bankcard, UploadRecognitionFragment.class, bundle);

    }

    /**
     * Always consumes the back event after routing it through handleBack.
     */
    @Override
    public boolean isBackBlocked() {
        handleBack(null);
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back never finishes the activity; leaving happens
        // only through the abandon dialog.
        handleBack(null);

    }

    @Override
    public boolean shouldInterceptSettingClick() {
        boolean shouldInterceptSettingClick = true;
        BaseFragment fragment = getFragment(getCurrentTag());
        if (fragment instanceof BankCardOcrFragment) {
            if (((BankCardOcrFragment) fragment).getCameraPreview().toggleFlash()) {
                setTitleSettingIcon(R.drawable.wifipay_light_on);
            } else {
                setTitleSettingIcon(R.drawable.wifipay_light_off);
            }
            shouldInterceptSettingClick = false;
        }
        return shouldInterceptSettingClick;
    }

    private void handleBack(String failedReason) {
        // The step is chosen by the fragment under the current tag; a fragment of any other type
        // makes back do nothing.
        BaseFragment fragment = getFragment(getCurrentTag());
        if (fragment instanceof CardNumberFragment || fragment instanceof PasswordVerifyFragment) {
            // 真正退出
            showCancelableDialog("", getString(R.string.wifipay_give_up_bindCard), getString(R.string.wifipay_common_yes), new NegativeListener() {
                @Override
                public void onNegative() {
                    cancelBindCard();
                    finish();
                }
            }, getString(R.string.wifipay_common_no), null, true);
        } else if (fragment instanceof NewCardFragment) {
            setTitleSettingVisibility(View.GONE);
            ((NewCardFragment) fragment).dismissKeyboard();
        } else if (fragment instanceof BankCardOcrFragment) {
            setTitleSettingVisibility(View.GONE);
            setTitleName(getString(R.string.wifipay_add_new_card));
            AnalyticsReporter.reportTargetButton(this, "ocr_back_button", "user_click_back_button");
            ((BankCardOcrFragment) fragment).gotoCardNumberPage();
        } else if (fragment instanceof UploadRecognitionFragment) {
            setTitleSettingVisibility(View.GONE);
            AnalyticsReporter.reportTargetButton(this, "ocr_confirm_back_button", "ocr_confirm_clicked_back_button");
            ((UploadRecognitionFragment) fragment).backToCardNumber();
        }

    }

    /**
     * Reports result code -1 with an ErrorInfo whose code is the string "-3", under the same
     * KEY_CALLBACK_DATA key the success path uses.
     */
    private void cancelBindCard() {
        if (bindCardService != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            ErrorInfo errorInfo = new ErrorInfo(String.valueOf(-3));
            map.put("KEY_CALLBACK_DATA", errorInfo);
            bindCardService.getConfig().onResult(-1, "用户取消", map);
        }
        WalletUtils.hideKeyboard(this);
        finish();
        // Called after finish, so it sets the animation for the closing transition: open-enter as
        // the enter animation and none for the exit.
        overridePendingTransition(R.anim.wifipay_activity_open_enter, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as Android gives when the request is interrupted, is ignored; only
        // the first grant entry decides the outcome.
        if (grantResults != null && grantResults.length > 0) {
            // 相机权限请求
            if (requestCode == 825638) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger2.debug("bindcard", "用户授权,已经获取了CAMERA权限");
                    FragmentManager fm = getFragmentManager();
                    // The card-number step is found by the string form of its container id. If
                    // that tag does not resolve to a CardNumberFragment, the grant does nothing
                    // more.
                    Fragment fragment = fm.findFragmentByTag(String.valueOf(R.id.wifipay_fragment_card_number));
                    if (fragment instanceof CardNumberFragment) {
                        ((CardNumberFragment) fragment).openCardScanner();
                    }
                } else {
                    Logger2.error("bindcard", "用户拒绝授权CAMERA权限");
                    // A denial leads to the settings hint, which is shown only when an app name is
                    // available.
                    showCameraPermissionDialog();
                }
            }
        }
    }

    private void showCameraPermissionDialog() {
        String appName = AppUtils.getAppName();
        // With an empty app name the denial gives the user no feedback at all.
        if (!TextUtils.isEmpty(appName)) {
            showCancelableDialog("", "请在‘设置>权限管理" + appName + ">相机’中将权限设置为允许", getString(R.string
                    .wifipay_alert_btn_i_know), new NegativeListener() {
                @Override
                public void onNegative() {
                    // The acknowledge button, wired through the NegativeListener, logs the click
                    // and then opens the app settings; the cancel button only logs.
                    AnalyticsReporter.reportTargetButton(SPBindCardActivity.this, "ocr_camer_permission_confirm", "ocr_camer_permission_confirm");
                    BindCardUtils bindCardUtils = new BindCardUtils();
                    bindCardUtils.openAppSettings(SPBindCardActivity.this);
                }
            }, getString(R.string.wifipay_cancel), new PositiveListener() {
                @Override
                public void onPositive() {
                    AnalyticsReporter.reportTargetButton(SPBindCardActivity.this, "ocr_camer_permission_cancel", "ocr_camer_permission_cancel");
                }
            }, false);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                // The value under "sp_bindcard_result_key" decides the outcome; a missing value or
                // one of any other type reports nothing, and the activity stays open in every
                // case.
                Object value = bundle.get("sp_bindcard_result_key");
                if (value instanceof SPBindCardDoSignResp) {
                    SPBindCardDoSignResp payResultResponse = (SPBindCardDoSignResp) value;
                    // Success returns code 0 with the sign response merged with the card fields
                    // held in this activity; fields whose setters were never called stay null.
                    BindCardResponse bindCardResponse = new BindCardResponse();
                    bindCardResponse.setBindCardDoSignResp(payResultResponse);
                    bindCardResponse.setBankName(this.getBankName());
                    bindCardResponse.setBankNum(this.getBankNum());
                    bindCardResponse.setCerNo(this.getCerNo());
                    bindCardResponse.setPwd(this.getPwd());
                    map.put("KEY_CALLBACK_DATA", bindCardResponse);
                    if (bindCardService != null) {
                        bindCardService.getConfig().onResult(0, "绑卡成功", map);
                    }
                } else if (value instanceof ErrorInfo) {
                    ErrorInfo errorInfo = (ErrorInfo) value;
                    map.put("KEY_CALLBACK_DATA", errorInfo);
                    if (bindCardService != null) {
                        // The ErrorInfo code string must be a decimal integer such as "-3", or
                        // Integer.parseInt throws NumberFormatException.
                        bindCardService.getConfig().onResult(Integer.parseInt((errorInfo.getCode())), errorInfo.getMessage(), map);
                    }
                }
            }
        }


    }

    /**
     * Within this class these fields are read only when a success response is built in
     * onNewIntent.
     */
    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNum() {
        return bankNum;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }

    public String getCerNo() {
        return cerNo;
    }

    public void setCerNo(String cerNo) {
        this.cerNo = cerNo;
    }


}
