/*
 * Agreement screen shown before a face liveness check. It reads the face type, ticket, name, ID
 * number and an inner-wallet flag from the launching intent, shows the name and ID number masked,
 * and offers an agreement checkbox with a clickable link. A server switch fetched by
 * loadSwitchConfig can override the checkbox and button state that initViews5 sets. Tapping the
 * button logs an event, then checkPermissionsAndStart requests camera, write-storage and
 * read-storage permissions one at a time. SPFaceLivenessActivity starts only once all three are
 * granted, while back navigation relaunches SPFaceLivenessEntryActivity with code 2 and the cancel
 * message.
 */
package com.velvilor.wallet.face.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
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

import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.bindcard.utils.BindCardUtils;
import com.velvilor.wallet.bizbase.helper.Navigator;
import com.velvilor.wallet.bizbase.request.SetupRequest;
import com.velvilor.wallet.bizbase.response.SPHomeConfigResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.face.navigation.FaceActivityNavigator;
import com.velvilor.wallet.face.tracking.FaceTracker;
import com.velvilor.wallet.framework.utils.WalletUtils;
import com.velvilor.wallet.framework.widget.AlertDialog2;
import com.velvilor.wallet.framework.widget.SPCheckBoxNoTitle;

public class SPAgreementActivity extends BaseActivity {

    private Button submitButton;
    private Button confirmButton;
    private SPCheckBoxNoTitle agreementCheckBox;
    private TextView agreementTips;

    /**
     * name and cerNo are only displayed; ticket and faceType are forwarded to
     * SPFaceLivenessActivity and to analytics.
     */
    private String name;
    private String cerNo;
    private String ticket;
    private int faceType;

    private TextView tvName, tvCerNo;
    private LinearLayout layoutName, layoutCerNo;
    /**
     * Read from is_wallet_inner_key with default false and passed to FaceTracker as isFromNative,
     * which then adds buttonType Native to the event.
     */
    private boolean isWalletInner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_face_live_agreement);
        setTitleName(getString(R.string.wifipay_face));
        loadSwitchConfig();
        initViews5();
    }

    private void initViews5() {
        // faceType falls back to -1 when type_key is absent and is forwarded unchanged; no range
        // check is made here.
        faceType = getIntent().getIntExtra("type_key", -1);
        name = getIntent().getStringExtra("name_key");
        cerNo = getIntent().getStringExtra("cerNo_key");
        ticket = getIntent().getStringExtra("ticket_key");
        isWalletInner = getIntent().getBooleanExtra("is_wallet_inner_key", false);
        agreementTips = findViewById(R.id.tv_agreement_tips);
        agreementCheckBox = findViewById(R.id.rb_agremment);
        // Both fields look up the same view id, so they are one Button: the enabled state set on
        // confirmButton decides whether the click listener set on submitButton can fire.
        confirmButton = findViewById(R.id.wifipay_authentication_submit_btn);
        submitButton = findViewById(R.id.wifipay_authentication_submit_btn);
        tvName = findViewById(R.id.tv_name);
        tvCerNo = findViewById(R.id.tv_cerNo);
        layoutName = findViewById(R.id.layout_name);
        layoutCerNo = findViewById(R.id.layout_cerNo);
        // INVISIBLE rather than GONE keeps the row's space, so a missing name or ID number leaves
        // a gap instead of shifting the layout.
        if (TextUtils.isEmpty(name)) {
            layoutName.setVisibility(View.INVISIBLE);
        } else {
            layoutName.setVisibility(View.VISIBLE);
            tvName.setText(WalletUtils.maskAllButLast(name));
        }
        if (TextUtils.isEmpty(cerNo)) {
            layoutCerNo.setVisibility(View.INVISIBLE);
        } else {
            layoutCerNo.setVisibility(View.VISIBLE);
            // Both the name and cerNo go through WalletUtils.maskAllButLast before display.
            tvCerNo.setText(WalletUtils.maskAllButLast(cerNo));
        }
        SpannableString spannableString = new SpannableString(getString(R.string.wifipay_face_agreement_tips));
        // Starts ticked and enabled; the setup switch response may later untick and disable both.
        agreementCheckBox.setCheckStatus(true);
        confirmButton.setEnabled(true);

        // Characters 56 up to 60 (end exclusive) of the tip string become a link opened through
        // Navigator.openBrowser. If the string resource is cut below 60 characters, setSpan throws
        // IndexOutOfBoundsException, so this range must follow any edit to that text.
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        AutoTrackHelper.trackViewClick(widget);
                                        //授权服务协议
                                        SPBrowserParams SPBrowserParams = new SPBrowserParams();
                                        SPBrowserParams.setUrl("https://agreement.example/protocol/rr_auth.html");
                                        Navigator.openBrowser(SPAgreementActivity.this, SPBrowserParams, 18888);
                                    }
                                },
                56, 60, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTips.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpan, and the transparent highlight hides
        // the pressed-text background.
        agreementTips.setMovementMethod(LinkMovementMethod.getInstance());
        agreementTips.setHighlightColor(Color.TRANSPARENT);
        // The button's enabled state mirrors the checkbox, so unticking blocks the submit tap.
        agreementCheckBox.setListenerEvent(new SPCheckBoxNoTitle.CheckEventListener() {
            @Override
            public void onCheckChangedEvent(boolean b) {
                if (b) {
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
                // The event is sent before the permission check, so it is logged even when the tap
                // only leads to a permission request.
                FaceTracker.trackFaceauthNext(SPAgreementActivity.this, SPAgreementActivity.this.getClass().getSimpleName(), ticket, faceType, isWalletInner);
                checkPermissionsAndStart(SPAgreementActivity.this);
            }
        });
    }

    /**
     * 查询免密签约开关，据此设置协议勾选与按钮状态
     */
    private void loadSwitchConfig() {
        SetupRequest setupRequest = new SetupRequest();
        // Asks the setup endpoint for the withoutPayPwdSignSwitch value, which decides whether the
        // agreement starts ticked.
        setupRequest.addParam("v", "withoutPayPwdSignSwitch");
        setupRequest.buildNetCall().execute(new GenericNetCallback<SPHomeConfigResp>() {
            @Override
            public void onSuccess(@NonNull SPHomeConfigResp response, Object tag) {
                // An unsuccessful response changes nothing, leaving the ticked and enabled state
                // from initViews5.
                if (response.isSuccessful()) {
                    // Only the exact string 1 ticks and enables. A null or any other value unticks
                    // and disables, so the user must tick the box themselves.
                    if ("1".equals(response.resultObject.withoutPayPwdSignSwitch)) {
                        confirmButton.setEnabled(true);
                        agreementCheckBox.setCheckStatus(true);
                    } else {
                        confirmButton.setEnabled(false);
                        agreementCheckBox.setCheckStatus(false);
                    }
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                // On error the button is re-enabled but the checkbox is left as it is.
                confirmButton.setEnabled(true);
                return true;
            }
        });
    }

    @Override
    public boolean isBackBlocked() {
        // Relaunches the entry activity with code 2 and 取消 before the base class decides; the
        // navigator's CLEAR_TOP flag closes this screen if the entry activity sits below it in the
        // task.
        Bundle bundle = new Bundle();
        bundle.putInt("code", 2);
        bundle.putString("message", "取消");
        FaceActivityNavigator.launch(this, SPFaceLivenessEntryActivity.class, bundle);
        return super.isBackBlocked();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press sends the same cancel bundle, and the base class still handles the key
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putInt("code", 2);
            bundle.putString("message", "取消");
            FaceActivityNavigator.launch(this, SPFaceLivenessEntryActivity.class, bundle);
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 权限检测
     */
    private void checkPermissionsAndStart(Activity activity) {

        // Permissions are checked in a fixed order: camera, then write storage, then read storage.
        // Each call requests at most the first missing one, using request code 50, 51 or 52.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            Logger2.d("COMMON_TAG", "没有摄像头权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 50);

        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            Logger2.d("COMMON_TAG", "没有SD卡写权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 51);

        } else if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            Logger2.d("COMMON_TAG", "没有SD卡读权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 52);

        } else {
            Logger2.d("COMMON_TAG", "权限校验通过");
            // With all three already granted, the liveness screen starts at once, carrying only
            // type_key and ticket_key.
            Intent intent = new Intent(this, SPFaceLivenessActivity.class);
            intent.putExtra("type_key", faceType);
            intent.putExtra("ticket_key", ticket);
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each request asks for a single permission, so only grantResults[0] is inspected; an
        // empty array, as from a cancelled request, shows no dialog.
        if (requestCode == 50
                || requestCode == 51
                || requestCode == 52) {

            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showPermissionDeniedDialog();
            }

        }
        // 所需权限全部授予后进入活体检测
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Reached only when all three permissions are held. For example, if camera is granted
            // on request 50 while storage is still missing, nothing starts, and the next button
            // tap requests write storage with code 51.
            Intent intent = new Intent(this, SPFaceLivenessActivity.class);
            intent.putExtra("type_key", faceType);
            intent.putExtra("ticket_key", ticket);
            startActivity(intent);
        }
    }

    /**
     * 权限被禁止时的提示框
     */
    private void showPermissionDeniedDialog() {
        // Shown after a denial. The NegativeListener opens the app's permission settings through
        // BindCardUtils, while the PositiveListener does nothing itself.
        showCancelableDialog("", "请在‘设置>权限管理中将权限设置为允许",
                getString(R.string.wifipay_alert_btn_i_know), new AlertDialog2.NegativeListener() {
                    @Override
                    public void onNegative() {
                        BindCardUtils bindCardUtils = new BindCardUtils();
                        bindCardUtils.openPermissionSettings(SPAgreementActivity.this);
                    }
                },
                getString(R.string.wifipay_cancel), new AlertDialog2.PositiveListener() {
                    @Override
                    public void onPositive() {

                    }
                }, false);
    }

}
