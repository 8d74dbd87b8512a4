/*
 * Uploads a captured face image and shows whether the server accepted it. onCreate reads the
 * ticket, the image bytes, the type and the inner-wallet flag from the launching Intent and binds
 * the views. It then picks an upload by type: 0 sends a discern request, 1 sends an authentication
 * request, and any other value sends nothing. Both uploads Base64-encode the image and add the
 * ticket, a millisecond timestamp and the fixed discernType "SDK"; they track the call and its
 * outcome and call fail() on error. Success for type 1 moves on to SPIDcardCheckActivity, while
 * success for type 0 reports code 0 to SPFaceLivenessEntryActivity.
 */
package com.velvilor.wallet.face.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.Base64Util;
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.face.navigation.FaceActivityNavigator;
import com.velvilor.wallet.face.net.AuthenticationRequest;
import com.velvilor.wallet.face.net.DiscernRequest;
import com.velvilor.wallet.face.tracking.FaceTracker;
import com.velvilor.wallet.framework.widget.SPSinglyTextView;

/**
 * 活体验证结果展示页
 *
 */
public class SPFaceLiveIdentifyResultActivity extends BaseActivity {
    private ImageView statusImage;
    private TextView statusText;
    private TextView identifyingText;
    private SPSinglyTextView identifyingTipText;
    private Button tryAgainButton;
    /**
     * Capture bytes from the "data" extra; both uploads Base64-encode them into the imagePackage
     * parameter.
     */
    private byte[] imageData;
    private String bioassayTicket;
    /**
     * Holds -1 when the "type_key" extra is absent, which matches neither upload branch, so the
     * screen stays in its initial layout.
     */
    private int mType;
    /**
     * Passed unchanged into every tracking call and into the Intent for the polling screen.
     */
    private boolean isWalletInner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_identify_result);
        setTitleBarVisibility(View.GONE);
        mType = getIntent().getIntExtra("type_key", -1);
        imageData = getIntent().getByteArrayExtra("data");
        bioassayTicket = getIntent().getStringExtra("ticket");
        isWalletInner = getIntent().getBooleanExtra("is_wallet_inner_key", false);
        // Views are bound before any upload starts, because the network callbacks write straight
        // to these fields.
        initViews();
        if (mType == 0) {
           uploadFaceOnly();
        } else if (mType == 1) {
            uploadLiveFace();
        }
    }

    private void initViews() {
        statusImage = (ImageView) findViewById(R.id.iv_status);
        statusText = (TextView) findViewById(R.id.tv_status);
        identifyingText = (TextView) findViewById(R.id.tv_identifying);
        identifyingTipText = (SPSinglyTextView) findViewById(R.id.tv_identifying_ti);
        tryAgainButton = (Button) findViewById(R.id.btn_try_again);
        // Retry restarts the flow at the agreement screen with no extras instead of re-sending the
        // same image.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                FaceActivityNavigator.launch(SPFaceLiveIdentifyResultActivity.this, SPAgreementActivity.class, null);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports code 2 and "取消" to the entry activity, whose onNewIntent hands them to the
        // caller's callback.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle extras = new Bundle();
            extras.putInt("code", 2);
            extras.putString("message", "取消");
            FaceActivityNavigator.launch(this, SPFaceLivenessEntryActivity.class, extras);
        }
        // Returns false without calling super, so the key is not marked as handled here.
        return false;
    }


    /**
     * 人脸活体识别
     */
    private void uploadLiveFace() {
        FaceTracker.trackBioassayAuthentication(this, getClass().getSimpleName(), bioassayTicket, 1, isWalletInner);
        AuthenticationRequest request = new AuthenticationRequest();
        request.addParam("bioassayTicket", bioassayTicket);
        request.addParam("imagePackage", Base64Util.encode(imageData));
        // The current time in milliseconds under "_" gives each request a different parameter set
        // even when the ticket and image repeat.
        request.addParam("_", String.valueOf(System.currentTimeMillis()));
        request.addParam("discernType", "SDK");
        request.buildNetCall().enqueue(new GenericNetCallback<SPHomeCztInfoResp>() {
            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
            }

            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp result, Object tag) {
                // Tracks the server's resultCode and resultMessage with type 1 before the screen
                // changes.
                FaceTracker.trackBioassayAuthenticationRes(SPFaceLiveIdentifyResultActivity.this, SPFaceLiveIdentifyResultActivity.this.getClass().getSimpleName(), result.resultCode, result.resultMessage, bioassayTicket, 1, isWalletInner);
                showLiveSuccess();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                FaceTracker.trackBioassayAuthenticationRes(SPFaceLiveIdentifyResultActivity.this, SPFaceLiveIdentifyResultActivity.this.getClass().getSimpleName(), errorInfo.getCode(), errorInfo.getMessage(), bioassayTicket, 1, isWalletInner);
                fail();
                // Returns false after fail(), unlike the polling screen's error handler, which
                // returns true.
                return false;
            }

            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
            }
        });
    }

    private void uploadFaceOnly() {
        // Tracked with type 0, matching the branch in onCreate that calls this method.
        FaceTracker.trackBioassayDiscern(this, getClass().getSimpleName(), bioassayTicket, 0, isWalletInner);
        DiscernRequest request = new DiscernRequest();
        request.addParam("bioassayTicket", bioassayTicket);
        request.addParam("imagePackage", Base64Util.encode(imageData));
        request.addParam("_", String.valueOf(System.currentTimeMillis()));
        request.addParam("discernType", "SDK");
        request.buildNetCall().enqueue(new GenericNetCallback<SPBaseNetResponse>() {
            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
            }

            @Override
            public void onSuccess(@NonNull SPBaseNetResponse result, Object tag) {
                FaceTracker.trackBioassayDiscernRes(SPFaceLiveIdentifyResultActivity.this, SPFaceLiveIdentifyResultActivity.this.getClass().getSimpleName(), result.resultCode, result.resultMessage, bioassayTicket, 0, isWalletInner);
                showSuccessAndExit();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                FaceTracker.trackBioassayDiscernRes(SPFaceLiveIdentifyResultActivity.this, SPFaceLiveIdentifyResultActivity.this.getClass().getSimpleName(), errorInfo.getCode(), errorInfo.getMessage(), bioassayTicket, 0, isWalletInner);
                fail();
                return false;
            }

            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
            }
        });
    }


    /**
     * Updates the status views, then opens SPIDcardCheckActivity with the same ticket and flag and
     * finishes, so Back from the polling screen does not return here.
     */
    private void showLiveSuccess() {
        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.wifipay_face_live_success));
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.wifipay_face_live_success);
        identifyingText.setVisibility(View.GONE);
        identifyingTipText.setVisibility(View.GONE);
        Intent intent = new Intent(SPFaceLiveIdentifyResultActivity.this, SPIDcardCheckActivity.class);
        intent.putExtra("ticket", bioassayTicket);
        intent.putExtra("is_wallet_inner_key", isWalletInner);
        startActivity(intent);
        finish();
    }

    /**
     * Only the status widgets change and the retry button appears; the screen stays open and
     * nothing is reported to the entry activity.
     */
    private void fail() {
        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.wifipay_check_idcard_fail));
        statusText.setText(R.string.wifipay_face_live_fail);
        identifyingText.setVisibility(View.GONE);
        identifyingTipText.setVisibility(View.GONE);
        tryAgainButton.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike showLiveSuccess, this neither finishes nor opens a further check; it sends code 0 and
     * a success message to the entry activity.
     */
    private void showSuccessAndExit() {
        statusImage.setImageDrawable(getResources().getDrawable(R.drawable.wifipay_face_live_success));
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(R.string.wifipay_face_live_success);
        identifyingText.setVisibility(View.GONE);
        identifyingTipText.setVisibility(View.GONE);
        Bundle extras = new Bundle();
        extras.putInt("code", 0);
        extras.putString("message", "活体校验成功");
        FaceActivityNavigator.launch(this, SPFaceLivenessEntryActivity.class, extras);
    }
}
