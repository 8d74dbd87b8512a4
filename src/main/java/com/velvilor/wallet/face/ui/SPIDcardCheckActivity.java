/*
 * Polls the server by ticket for the outcome of a face authentication. Each query is tracked.
 * While the reply has no result object or its status is "ING", another query is posted on the main
 * handler after a growing delay, for up to three retries. Any other status sends code 0 to the
 * entry activity, and running out of retries or a network error opens SPIDcardCheckFailActivity.
 */
package com.velvilor.wallet.face.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ThreadUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.face.navigation.FaceActivityNavigator;
import com.velvilor.wallet.face.net.AuthenticationQueryRequest;
import com.velvilor.wallet.face.respone.SPLiveRespone;
import com.velvilor.wallet.face.tracking.FaceTracker;

/**
 * 活体验证结果轮询页
 *
 */
public class SPIDcardCheckActivity extends BaseActivity {

    /**
     * Counts "ING" replies, including the one that ends polling, and is set to -1 once polling
     * ends by success, timeout or error.
     */
    private int pollCount = 0;
    /**
     * Grows by 2000 ms before each retry check, so the three retries wait 3000, 5000 and 7000 ms.
     */
    private int pollDelay = 1000;
    private String bioassayTicket;
    private boolean isWalletInner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_idcard_check);
        setTitleName(getString(R.string.wifipay_face));
        bioassayTicket = getIntent().getStringExtra("ticket");
        isWalletInner = getIntent().getBooleanExtra("is_wallet_inner_key", false);
        checkIdCardStatus();
    }

    /**
     * 查询活体身份证校验结果，校验中时延时重新查询
     */
    private void checkIdCardStatus() {
        FaceTracker.trackFaceQueryFaceAuth(this, getClass().getSimpleName(), bioassayTicket, 1, isWalletInner);
        AuthenticationQueryRequest request = new AuthenticationQueryRequest();
        request.addParam("bioassayTicket", bioassayTicket);
        request.buildNetCall().enqueue(new GenericNetCallback<SPLiveRespone>() {
            @Override
            public void onSuccess(@NonNull SPLiveRespone result, Object tag) {
                FaceTracker.trackFaceQueryFaceAuthResult(SPIDcardCheckActivity.this, SPIDcardCheckActivity.this.getClass().getSimpleName(), result.getErrorCode(), result.getErrorMessage(), bioassayTicket, 1, isWalletInner);
                // "ING", or a reply without a status, keeps polling. Every other status is reported
                // as success with code 0.
                if (result.getResultObject() == null || "ING".equals(result.getResultObject().getBioassayAuthStatus())) {
                    // 校验中
                    pollCount++;
                    pollDelay = pollDelay + 2000;
                    // Worked example: the first three "ING" replies raise pollCount to 1, 2 and 3
                    // and each schedules a retry, while the fourth makes it 4, fails this check
                    // and ends polling.
                    if (pollCount > 0 && pollCount <= 3) {
                        // The next query is posted after the delay, so the main thread never waits
                        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkIdCardStatus();
                            }
                        }, pollDelay);
                    } else {
                        // 轮询一定次数后任然处于校验中，提示用户稍后重试
                        FaceTracker.trackFaceQueryFaceAuthResult(SPIDcardCheckActivity.this, SPIDcardCheckActivity.this.getClass().getSimpleName(), result.getErrorCode(), result.getErrorMessage(), bioassayTicket, 1, isWalletInner);
                        // The failure screen opens while this activity stays open behind it.
                        Intent intent = new Intent(SPIDcardCheckActivity.this, SPIDcardCheckFailActivity.class);
                        intent.putExtra("tips", getString(R.string.wifipay_check_card_fail));
                        startActivity(intent);
                        pollCount = -1;
                    }
                } else {
                    // 校验成功
                    pollCount = -1;
                    // Code 0 goes back to the entry activity, and this screen is not finished.
                    Bundle extras = new Bundle();
                    extras.putInt("code", 0);
                    extras.putString("message", "活体身份证校验成功");
                    FaceActivityNavigator.launch(SPIDcardCheckActivity.this, SPFaceLivenessEntryActivity.class, extras);
                }
            }

            @Override
            public boolean handleError(@NonNull ErrorInfo errorInfo, Object tag) {
                FaceTracker.trackFaceQueryFaceAuthResult(SPIDcardCheckActivity.this, SPIDcardCheckActivity.this.getClass().getSimpleName(), errorInfo.getCode(), errorInfo.getMessage(), bioassayTicket, 1, isWalletInner);
                Intent intent = new Intent(SPIDcardCheckActivity.this, SPIDcardCheckFailActivity.class);
                intent.putExtra("tips", getString(R.string.wifipay_check_card_fail));
                startActivity(intent);
                pollCount = -1;
                // Returns true after opening the failure screen, unlike the error handlers in the
                // other screens, which return false.
                return true;
            }
        });
    }
}
