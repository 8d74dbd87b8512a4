/*
 * Shows the outcome of a face liveness capture and sends the capture data to the server. onCreate
 * reads the ticket, delta and images from intent extras and picks a request by type. Type 0 sends
 * a discern request, and on success reports code 0 back to SPFaceLivenessEntryActivity. Type 1
 * sends an authentication request, and on success opens SPIDcardCheckActivity with the ticket and
 * closes this screen. Each request reports an event before it is sent and another with the result.
 * Any error except a login-expired code switches the views to the fail state, where a retry button
 * is shown.
 */
package com.velvilor.wallet.ksface.ui;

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
import com.velvilor.tracker.api.autotrack.AutoTrackHelper;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.net.NetResponseCodes;
import com.velvilor.wallet.bizbase.net.SPBaseNetResponse;
import com.velvilor.wallet.bizbase.response.SPHomeCztInfoResp;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.framework.widget.SPSinglyTextView;
import com.velvilor.wallet.ksface.events.EventReporter;
import com.velvilor.wallet.ksface.launch.ActivityLauncher;
import com.velvilor.wallet.ksface.requests.AuthenticationRequest;
import com.velvilor.wallet.ksface.requests.DiscernRequest;

public class SPFaceLiveIdentifyResultActivity extends BaseActivity {
    private ImageView ivStatus;
    private TextView tvStatus;
    private TextView tvIdentifying;
    private SPSinglyTextView tvIdentifyingTi;
    /**
     * These capture results come from intent extras and are forwarded unchanged as request
     * parameters.
     */
    private String delta;
    private String bioassayTicket;
    private String imageBest;
    private String imageAction1;
    private String imageEnv;
    private Button btnTryAgain;
    /**
     * Read from the "type_key" extra. It defaults to -1 when absent; then neither request is sent
     * and the screen stays in its identifying state.
     */
    private int mType;
    /**
     * Passed through to every event report and, on the type 1 success path, to
     * SPIDcardCheckActivity.
     */
    private boolean isWalletInner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_identify_result);
        setTitleBarVisibility(View.GONE);
        mType = getIntent().getIntExtra("type_key", -1);
        delta = getIntent().getStringExtra("delta");
        bioassayTicket = getIntent().getStringExtra("ticket");
        imageBest = getIntent().getStringExtra("image_best");
        imageAction1 = getIntent().getStringExtra("images_action1");
        imageEnv = getIntent().getStringExtra("images_env");
        isWalletInner = getIntent().getBooleanExtra("is_wallet_inner_key", false);
        initViews();
        // Both types send the same parameters. They differ only in the request class, the response
        // type and what the success handler does next.
        if (mType == 0) {
            requestFaceIdentify();
        } else if (mType == 1) {
            requestFaceIdentifyV2();
        }

    }

    private void initViews() {
        ivStatus = (ImageView) findViewById(R.id.iv_status);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvIdentifying = (TextView) findViewById(R.id.tv_identifying);
        tvIdentifyingTi = (SPSinglyTextView) findViewById(R.id.tv_identifying_ti);
        btnTryAgain = (Button) findViewById(R.id.btn_try_again);
        // The button is made visible only by fail(). A click starts over at SPAgreementActivity
        // with no extras.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoTrackHelper.trackViewClick(v);
                ActivityLauncher.startActivityWithExtras(SPFaceLiveIdentifyResultActivity.this, SPAgreementActivity.class, null);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back launches SPFaceLivenessEntryActivity with code 2 and the cancel message; that
        // activity's onNewIntent hands code and message to the session callback. The method
        // returns false for every key without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = new Bundle();
            bundle.putInt("code", 2);
            bundle.putString("message", "取消");
            ActivityLauncher.startActivityWithExtras(SPFaceLiveIdentifyResultActivity.this, SPFaceLivenessEntryActivity.class, bundle);

        }
        return false;
    }

    /**
     * Type 1 path, reported with mode 1. On success it moves on to the ID card check. On error it
     * reports the error code and message, and shows the fail state unless the code is a
     * login-expired one.
     */
    private void requestFaceIdentifyV2() {
        EventReporter.reportBioassayAuthentication(this, this.getClass().getSimpleName(), bioassayTicket, 1, isWalletInner);
        AuthenticationRequest request = new AuthenticationRequest();
        request.addParam("bioassayTicket", bioassayTicket);
        request.addParam("discernType", "SDK_FACEID");
        request.addParam("faceidImageBest", imageBest);
        request.addParam("faceidDelta", delta);
        request.addParam("faceidImageEnv", imageEnv);
        // The current time in milliseconds gives each request a different value for this
        // parameter.
        request.addParam("_", String.valueOf(System.currentTimeMillis()));
        request.buildNetCall().enqueue(new GenericNetCallback<SPHomeCztInfoResp>() {

            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
            }

            @Override
            public void onSuccess(@NonNull SPHomeCztInfoResp resp, Object tag) {
                EventReporter.reportBioassayAuthenticationResult(SPFaceLiveIdentifyResultActivity.this, SPFaceLiveIdentifyResultActivity.this.getClass().getSimpleName(), resp.resultCode, resp.resultMessage, bioassayTicket, 1, isWalletInner);
                showSuccessAndGoIdcard();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object tag) {
                EventReporter.reportBioassayAuthenticationResult(SPFaceLiveIdentifyResultActivity.this, SPFaceLiveIdentifyResultActivity.this.getClass().getSimpleName(), error.getCode(), error.getMessage(), bioassayTicket, 1, isWalletInner);
                // Login-expired codes leave the views unchanged. Returning false means this
                // callback does not mark the error as handled.
                if (!NetResponseCodes.getLoginExpiredCodes().contains(error.getCode())) {
                    fail();
                }
                return false;
            }

            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
            }
        });
    }

    /**
     * Type 0 path, reported with mode 0. It sends the same parameters as the type 1 request but to
     * DiscernRequest, and on success it finishes through showSuccessAndFinish.
     */
    private void requestFaceIdentify() {
        EventReporter.reportBioassayDiscern(this, this.getClass().getSimpleName(), bioassayTicket, 0, isWalletInner);
        DiscernRequest request = new DiscernRequest();
        request.addParam("bioassayTicket", bioassayTicket);
        request.addParam("discernType", "SDK_FACEID");
        request.addParam("faceidImageBest", imageBest);
        request.addParam("faceidDelta", delta);
        request.addParam("faceidImageEnv", imageEnv);
        request.addParam("_", String.valueOf(System.currentTimeMillis()));
        request.buildNetCall().enqueue(new GenericNetCallback<SPBaseNetResponse>() {

            @Override
            public void onStart(Object tag) {
                super.onStart(tag);
            }

            @Override
            public void onSuccess(@NonNull SPBaseNetResponse resp, Object tag) {
                EventReporter.reportBioassayDiscernResult(SPFaceLiveIdentifyResultActivity.this, SPFaceLiveIdentifyResultActivity.this.getClass().getSimpleName(), resp.resultCode, resp.resultMessage, bioassayTicket, 0, isWalletInner);
                showSuccessAndFinish();
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object tag) {
                EventReporter.reportBioassayDiscernResult(SPFaceLiveIdentifyResultActivity.this, SPFaceLiveIdentifyResultActivity.this.getClass().getSimpleName(), error.getCode(), error.getMessage(), bioassayTicket, 0, isWalletInner);
                if (!NetResponseCodes.getLoginExpiredCodes().contains(error.getCode())) {
                    fail();
                }
                return false;
            }

            @Override
            public void onCancel(Object tag) {
                super.onCancel(tag);
            }
        });
    }

    /**
     * The ticket goes under the "ticket" key and the flag under "is_wallet_inner_key", which are
     * the keys SPIDcardCheckActivity reads. finish() removes this screen, so going back from the
     * check does not return here.
     */
    private void showSuccessAndGoIdcard() {
        ivStatus.setImageDrawable(getResources().getDrawable(R.drawable.wifipay_face_live_success));
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(R.string.wifipay_face_live_success);
        tvIdentifying.setVisibility(View.GONE);
        tvIdentifyingTi.setVisibility(View.GONE);
        Intent intent = new Intent(this, SPIDcardCheckActivity.class);
        intent.putExtra("ticket", bioassayTicket);
        intent.putExtra("is_wallet_inner_key", isWalletInner);
        startActivity(intent);
        finish();
    }

    /**
     * tvStatus visibility is not changed here, unlike the success paths. The retry button is the
     * only way forward from this state.
     */
    private void fail() {
        ivStatus.setImageDrawable(getResources().getDrawable(R.drawable.wifipay_check_idcard_fail));
        tvStatus.setText(R.string.wifipay_face_live_fail);
        tvIdentifying.setVisibility(View.GONE);
        tvIdentifyingTi.setVisibility(View.GONE);
        btnTryAgain.setVisibility(View.VISIBLE);

    }

    /**
     * Reports code 0 by relaunching the entry activity, which passes it to the session callback.
     * This path does not call finish(), unlike showSuccessAndGoIdcard.
     */
    private void showSuccessAndFinish() {
        ivStatus.setImageDrawable(getResources().getDrawable(R.drawable.wifipay_face_live_success));
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(R.string.wifipay_face_live_success);
        tvIdentifying.setVisibility(View.GONE);
        tvIdentifyingTi.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putInt("code", 0);
        bundle.putString("message", "活体校验成功");
        ActivityLauncher.startActivityWithExtras(SPFaceLiveIdentifyResultActivity.this, SPFaceLivenessEntryActivity.class, bundle);
    }

}
