/*
 * Starts an activity with optional extras; CLEAR_TOP plus SINGLE_TOP reuse an instance already in
 * the task, closing the activities above it and delivering the intent through onNewIntent.
 */
package com.velvilor.wallet.face.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class FaceActivityNavigator {

    public static void launch(@NonNull Activity activity, @NonNull Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
