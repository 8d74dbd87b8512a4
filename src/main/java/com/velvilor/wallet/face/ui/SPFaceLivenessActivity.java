/*
 * Runs the liveness detector and routes its outcome. Detection starts as soon as the base class
 * reports the detector ready. On success the evidence bytes go to SPFaceLiveIdentifyResultActivity
 * together with the type, ticket and flag, and on failure SPIDcardCheckFailActivity opens with a
 * fixed tip. Back, whether it comes through the key or the base class's back check, reports code 2
 * "取消" to the entry activity.
 */
package com.velvilor.wallet.face.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cytalin.face.livenessdetectorsdk.model.LivenessResult;
import com.velvilor.core.assertion.Logger;
import com.velvilor.wallet.R;
import com.velvilor.wallet.face.navigation.FaceActivityNavigator;

public class SPFaceLivenessActivity extends BaseLivenessActivity {
    public static final String TAG = SPFaceLivenessActivity.class.getSimpleName();
    private int type;
    private String ticket;
    private boolean isWalletInner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type_key", -1);
        // Read from "ticket_key" but forwarded under "ticket", the key that
        // SPFaceLiveIdentifyResultActivity reads.
        ticket = getIntent().getStringExtra("ticket_key");
        isWalletInner = getIntent().getBooleanExtra("is_wallet_inner_key", false);
    }

    @Override
    public void onDetectorReady() {
        super.onDetectorReady();
        // Calls super first, then starts detection with no further user action.
        super.startDetection();
    }

    @Override
    public void onDetectorInitFail(Throwable e) {
        super.onDetectorInitFail(e);
        Logger.log("无法初始化活体检测...");
    }

    @Override
    public void onLivenessSuccess(LivenessResult lastData) {
        super.onLivenessSuccess(lastData);
        Logger.log("活体检测成功");
        // These evidence bytes become the image that the result screen Base64-encodes and uploads.
        byte[] value = lastData.evidence;
        try {
            // Pauses 3000 ms on the calling thread before the result screen opens.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 跳转到验证页
        Intent intent = new Intent(this, SPFaceLiveIdentifyResultActivity.class);
        intent.putExtra("type_key", type);
        intent.putExtra("data", value);
        intent.putExtra("ticket", ticket);
        intent.putExtra("is_wallet_inner_key", isWalletInner);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLivenessFail(int status, LivenessResult lastData) {
        super.onLivenessFail(status, lastData);
        Logger.log("活体检测失败");
        try {
            // Pauses 5000 ms before the failure screen opens; unlike the success path, this
            // activity is not finished.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 跳转到失败页
        Intent intent = new Intent(this, SPIDcardCheckFailActivity.class);
        intent.putExtra("tips", getString(R.string.wifipay_check_live_fail));
        startActivity(intent);
    }
    @Override
    public boolean isBackBlocked() {
        Bundle extras = new Bundle();
        extras.putInt("code", 2);
        extras.putString("message", "取消");
        FaceActivityNavigator.launch(this, SPFaceLivenessEntryActivity.class, extras);
        // The cancel report is sent first, then the base class decides whether Back is blocked.
        return super.isBackBlocked();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle extras = new Bundle();
            extras.putInt("code", 2);
            extras.putString("message", "取消");
            FaceActivityNavigator.launch(this, SPFaceLivenessEntryActivity.class, extras);
        }
        return super.onKeyDown(keyCode, event);
    }
}
