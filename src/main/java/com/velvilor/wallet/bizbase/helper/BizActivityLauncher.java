/*
 * Starts a business screen indirectly: the target Intent travels as the biz_target_intent extra of
 * an intent for SPAuthBridgeActivity, and that bridge is started for a result on the given
 * activity. launch passes request code 0.
 */
package com.velvilor.wallet.bizbase.helper;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.velvilor.wallet.bizbase.ui.SPAuthBridgeActivity;

public class BizActivityLauncher {

    public static void launch(@NonNull Activity context, @NonNull Intent targetIntent) {
        launchForResult(context, targetIntent, 0);
    }

    public static void launchForResult(@NonNull Activity context, @NonNull Intent targetIntent, int requestCode) {
        Intent intent = new Intent(context, SPAuthBridgeActivity.class);
        intent.putExtra("biz_target_intent", targetIntent);
        context.startActivityForResult(intent, requestCode);
    }
}
