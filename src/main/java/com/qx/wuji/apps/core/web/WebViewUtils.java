package com.qx.wuji.apps.core.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.qx.wuji.apps.util.ActivityUtils;

/** Urls a page may not load itself: any but http and https goes to the app that takes it. */
public final class WebViewUtils {
    private WebViewUtils() {
    }

    public static boolean overrideUrlLoading(Context context, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "http".equals(scheme) || "https".equals(scheme)) {
            return false;
        }
        ActivityUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }
}
