/*
 * Polls the server for the authentication status of a liveness ticket after the face step.
 * onCreate sends the first query. While there is no result object, or the status is "ING", it
 * queries again after a growing delay, up to three more times, and then opens
 * SPIDcardCheckFailActivity. Any other status sends code 0 to SPFaceLivenessEntryActivity. A
 * network error opens the fail page right away.
 */
package com.velvilor.wallet.ksface.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.velvilor.core.assertion.ErrorInfo;
import com.velvilor.core.net.GenericNetCallback;
import com.velvilor.core.util.ThreadUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.bizbase.ui.BaseActivity;
import com.velvilor.wallet.ksface.events.EventReporter;
import com.velvilor.wallet.ksface.launch.ActivityLauncher;
import com.velvilor.wallet.ksface.requests.AuthenticationQueryRequest;
import com.velvilor.wallet.face.respone.SPLiveRespone;

public class SPIDcardCheckActivity extends BaseActivity {
    /**
     * Counts the polls that found the check still in progress. It is set to -1 once a final
     * outcome is reached.
     */
    private int failCount = 0;
    /**
     * Grows by 2000 before each retry, so the retries wait 3000, 5000 and 7000 ms. The fourth
     * in-progress answer makes failCount 4 and opens the fail page, so at most four queries are
     * sent.
     */
    private int delay = 1000;
    private String bioassayTicket;
    private boolean isWalletInner = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifipay_activity_idcard_check);
        setTitleName(getString(R.string.wifipay_face));
        bioassayTicket = getIntent().getStringExtra("ticket");
        isWalletInner = getIntent().getBooleanExtra("is_wallet_inner_key", false);
        requestLiveStatus();
    }

    private void requestLiveStatus() {
        EventReporter.reportFaceQueryFaceAuth(this, this.getClass().getSimpleName(), bioassayTicket, 1, isWalletInner);
        AuthenticationQueryRequest request = new AuthenticationQueryRequest();
        request.addParam("bioassayTicket", bioassayTicket);
        request.buildNetCall().enqueue(new GenericNetCallback<SPLiveRespone>() {

            @Override
            public void onSuccess(@NonNull SPLiveRespone resp, Object tag) {
                EventReporter.reportFaceQueryFaceAuthResult(SPIDcardCheckActivity.this, SPIDcardCheckActivity.this.getClass().getSimpleName(), resp.getErrorCode(), resp.getErrorMessage(), bioassayTicket, 1, isWalletInner);
                // Any status other than "ING" takes the success branch, whatever its value.
                if (resp.getResultObject() == null || "ING".equals(resp.getResultObject().getBioassayAuthStatus())) {
                    // Still in progress, or no status yet: poll again up to three times, waiting
                    // longer each time
                    failCount++;
                    delay += 2000;
                    if (failCount > 0 && failCount <= 3) {
                        // The next query is posted after the delay, so the main thread never waits
                        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestLiveStatus();
                            }
                        }, delay);
                    } else {
                        // Still in progress after the last poll: the fail page asks the user to try again later
                        Intent intent = new Intent(SPIDcardCheckActivity.this, SPIDcardCheckFailActivity.class);
                        intent.putExtra("tips", getString(R.string.wifipay_check_card_fail));
                        startActivity(intent);
                        // -1 marks the polling as finished.
                        failCount = -1;
                    }
                } else {
                    // Success is reported by relaunching the entry activity, whose onNewIntent
                    // passes code 0 and the message to the session callback.
                    failCount = -1;
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", 0);
                    bundle.putString("message", "活体身份证校验成功");
                    ActivityLauncher.startActivityWithExtras(SPIDcardCheckActivity.this, SPFaceLivenessEntryActivity.class, bundle);
                }

            }
            @Override
            public boolean handleError(@NonNull ErrorInfo error, Object tag) {
                EventReporter.reportFaceQueryFaceAuthResult(SPIDcardCheckActivity.this, SPIDcardCheckActivity.this.getClass().getSimpleName(), error.getCode(), error.getMessage(), bioassayTicket, 1, isWalletInner);
                Intent intent = new Intent(SPIDcardCheckActivity.this, SPIDcardCheckFailActivity.class);
                intent.putExtra("tips", getString(R.string.wifipay_check_card_fail));
                startActivity(intent);
                failCount = -1;
                // Unlike the other screens' callbacks, this one returns true, marking the error as
                // handled after opening the fail page.
                return true;
            }

        });
    }

}
