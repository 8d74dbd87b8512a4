/*
 * Starts an activity with optional extras, adding CLEAR_TOP and SINGLE_TOP. If the target already
 * exists in the task, that instance is brought to the top and handed the intent instead of a
 * second copy being created.
 */
package com.velvilor.wallet.ksface.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class ActivityLauncher {
    public static void startActivityWithExtras(@NonNull Activity context, @NonNull Class cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
