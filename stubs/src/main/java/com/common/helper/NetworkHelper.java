package com.common.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** Stand-in for the host app's helper that starts a page outside the app. */
public class NetworkHelper {
    public static void startActivity(Context context, Intent intent, Bundle options) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent, options);
    }
}
