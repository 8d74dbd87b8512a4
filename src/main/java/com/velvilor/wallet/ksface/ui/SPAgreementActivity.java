/*
 * Shows the face-verification agreement screen and gates the move to SPLivenessActivity. A remote
 * switch lookup can preset the agreement checkbox. The submit button reports an event, then asks
 * for camera, write-storage and read-storage permissions one at a time. Once all three are
 * granted, a worker thread fetches and checks the liveness license and posts the outcome to a
 * main-thread Handler. That Handler either starts the liveness screen or shows an error. Going
 * back relaunches SPFaceLivenessEntryActivity with a cancel code.
 */
package com.velvilor.wallet.ksface.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.bindcard.utils.BindCardUtils;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.request.SetupRequest;
import com.velvilor.wallet.bizbase.response.SPHomeConfigResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPCheckBoxNoTitle;
import com.velvilor.wallet.ksface.events.EventReporter;
import com.velvilor.wallet.ksface.launch.ActivityLauncher;

import utils.ConUtil;

public class SPAgreementActivity extends BaseActivity {

    private static final int REQUEST_CODE_FOR_WEBSITE = 18888;

    private Button submitButton;
    private TextView agreementTips;
    private SPCheckBoxNoTitle agreementCheckBox;
    private Button confirmButton;
    private LinearLayout nameLayout, cerNoLayout;
    private TextView nameView, cerNoView;
    private String name, cerNo;
    private int type;
    private String ticket;
    /**
     * Read from is_wallet_inner_key and passed to EventReporter as isAutoExposure, so true adds
     * buttonType Native to the submit event.
     */
    private boolean isWalletInner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_face_live_agreement_ks);
        setTitleName(getString(R.string.wifipay_face));
        // loadSwitchConfig runs before initViews15, yet its callback writes confirmButton and
        // agreementCheckBox. Those fields must be assigned by the time the asynchronous response
        // is delivered.
        loadSwitchConfig();
        initViews15();
    }

    private void initViews15() {
        // A missing type_key gives -1, which is then sent as the event type and passed on to
        // SPLivenessActivity unchanged.
        type = getIntent().getIntExtra("type_key", -1);
        name = getIntent().getStringExtra("name_key");
        cerNo = getIntent().getStringExtra("cerNo_key");
        ticket = getIntent().getStringExtra("ticket_key");
        isWalletInner = getIntent().getBooleanExtra("is_wallet_inner_key", false);
        agreementTips = (TextView) findViewById(R.id.tv_agreement_tips);
        agreementCheckBox = (SPCheckBoxNoTitle) findViewById(R.id.rb_agremment);
        // confirmButton and submitButton look up the same view id, so both fields hold one button.
        // Enabling or disabling confirmButton therefore decides whether submitButton's click
        // listener can fire.
        confirmButton = (Button) findViewById(R.id.wifipay_authentication_submit_btn);
        submitButton = (Button) findViewById(R.id.wifipay_authentication_submit_btn);
        nameView = (TextView) findViewById(R.id.tv_name);
        cerNoView = (TextView) findViewById(R.id.tv_cerNo);
        nameLayout = (LinearLayout) findViewById(R.id.layout_name);
        cerNoLayout = (LinearLayout) findViewById(R.id.layout_cerNo);

        // An empty or null name hides its row with INVISIBLE, which keeps the row's space in the
        // layout rather than collapsing it as GONE would.
        if (TextUtils.isEmpty(name)) {
            nameLayout.setVisibility(View.INVISIBLE);
        } else {
            nameLayout.setVisibility(View.VISIBLE);
            nameView.setText(WalletUtils.maskAllButLast(name));
        }
        if (TextUtils.isEmpty(cerNo)) {
            cerNoLayout.setVisibility(View.INVISIBLE);
        } else {
            cerNoLayout.setVisibility(View.VISIBLE);
            cerNoView.setText(cerNo);
        }

        // The clickable span below is fixed at character offsets 40 up to but not including 44 of
        // this resource text. Changing the text changes which characters act as the link.
        SpannableString ss = new SpannableString(
                getString(R.string.wifipay_face_agreement_tips_ks));
        ClickableSpan agreementTips = new ClickableSpan() {

            @Override
            public void onClick(@NonNull View view) {
                AutoTrackHelper.trackViewClick(view);
                SPBrowserParams params=new SPBrowserParams();
                params.setUrl("https://agreements.example/protocol/rr_auth.html");
                Navigator.openBrowser(SPAgreementActivity.this,params,REQUEST_CODE_FOR_WEBSITE);
            }


        };

        ss.setSpan(agreementTips, 40, 44,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The checkbox starts checked and the button enabled; the switch response from
        // loadSwitchConfig can later overwrite both.
        agreementCheckBox.setCheckStatus(true);
        confirmButton.setEnabled(true);
        this.agreementTips.setText(ss);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps. The transparent
        // highlight stops the pressed link from being tinted.
        this.agreementTips.setMovementMethod(LinkMovementMethod.getInstance());
        this.agreementTips.setHighlightColor(Color.TRANSPARENT);

        agreementCheckBox.setListenerEvent(new SPCheckBoxNoTitle.CheckEventListener() {
            @Override
            public void onCheckChangedEvent(boolean isCheck) {
                if (isCheck) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                EventReporter.reportFaceAuthNext(SPAgreementActivity.this, SPAgreementActivity.this.getClass().getSimpleName(),
                        ticket, type, isWalletInner);
                checkPermissions(SPAgreementActivity.this);
            }
        });
    }

    @Override
    public boolean isBackBlocked() {
        Bundle bundle = new Bundle();
        bundle.putInt("code", 2);
        bundle.putString("message", "取消");
        ActivityLauncher.startActivityWithExtras(this, SPFaceLivenessEntryActivity.class, bundle);
        return super.isBackBlocked();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putInt("code", 2);
            bundle.putString("message", "取消");
            ActivityLauncher.startActivityWithExtras(this, SPFaceLivenessEntryActivity.class, bundle);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the setup endpoint for the withoutPayPwdSignSwitch value. A successful response of "1"
     * checks the box and enables the button, and any other value unchecks and disables both. An
     * unsuccessful response changes nothing.
     */
    private void loadSwitchConfig() {
        SetupRequest request = new SetupRequest();
        request.addParam("v", "withoutPayPwdSignSwitch");
        request.buildNetCall().enqueue(new GenericNetCallback<SPHomeConfigResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeConfigResp resp, Object tag) {
                handleSwitchConfig(resp, tag);
            }

            public void handleSwitchConfig(@NonNull SPHomeConfigResp resp, Object tag) {
                if (resp.isSuccessful()) {
                    if ("1".equals(resp.resultObject.withoutPayPwdSignSwitch)) {
                        confirmButton.setEnabled(true);
                        agreementCheckBox.setCheckStatus(true);
                    } else {
                        confirmButton.setEnabled(false);
                        agreementCheckBox.setCheckStatus(false);
                    }
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object tag) {
                confirmButton.setEnabled(true);
                return true;
            }
        });
    }

    /*检查照相和存储权限*/
    private void checkPermissions(final Activity activity) {
        // Requests only the first missing permission, in the order camera (code 50), write storage
        // (51), read storage (52). For example, with camera granted and write storage missing,
        // only code 51 is requested and checkLicense waits.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            Logger2.d("COMMON_TAG", "没有摄像头权限");
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA}, 50);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Logger2.d("COMMON_TAG", "没有SD卡写权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    51);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Logger2.d("COMMON_TAG", "没有SD卡读权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    52);
        } else {
            checkLicense();
        }
    }

    private void checkLicense() {
        // A new Handler is made on the calling thread, which is the main thread for both callers.
        // Messages from the worker therefore land where starting activities and showing errors is
        // allowed.
        mHandler = new LicenseHandler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Manager manager = new Manager(SPAgreementActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(SPAgreementActivity.this);
                manager.registerLicenseManager(licenseManager);
                // The network license fetch runs off the main thread, and ConUtil supplies the
                // UUID string sent with it.
                manager.takeLicenseFromNetwork(ConUtil.getUUIDString(SPAgreementActivity.this));
                // A cached-license result above zero posts message 1 and starts liveness. Zero or
                // a negative result posts message 2, which shows the authorization-failed error.
                if (licenseManager.checkCachedLicense() > 0) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the three codes from checkPermissions are handled. Only grantResults[0] is read,
        // because each request asks for a single permission, and an empty result array is ignored.
        if ((requestCode == 50 || requestCode == 51 || requestCode == 52) && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionSettingsDialog();

            } else {
                // After a grant, all three permissions are re-checked. If any is still missing,
                // the method returns without requesting it, so the user must tap submit again. For
                // example, granting camera under code 50 while write storage is missing stops
                // here.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    checkLicense();
                }
            }
        }
    }

    /**
     * The NegativeListener opens the permission settings through BindCardUtils, while the
     * PositiveListener does nothing further.
     */
    private void showPermissionSettingsDialog() {
        showCancelableDialog("", "请在‘设置>权限管理中将权限设置为允许",
                getString(R.string.wifipay_alert_btn_i_know),
                new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        BindCardUtils bindCardUtils = new BindCardUtils();
                        bindCardUtils.openPermissionSettings(SPAgreementActivity.this);
                    }
                }, getString(R.string.wifipay_cancel), new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {

                    }
                }, false);
    }

    private Handler mHandler;

    /**
     * Inner rather than static so it can read type and ticket. Message 1 means the license check
     * passed, message 2 means it failed, and other codes are ignored.
     */
    class LicenseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Logger2.d("COMMON_TAG", "权限校验通过");
                    Intent intent = new Intent(SPAgreementActivity.this, SPLivenessActivity.class);
                    intent.putExtra("type_key", type);
                    intent.putExtra("ticket_key", ticket);
                    startActivity(intent);
                    break;
                case 2:
                    showErrorMessage("联网授权失败");
                    break;
            }
        }
    }


}
