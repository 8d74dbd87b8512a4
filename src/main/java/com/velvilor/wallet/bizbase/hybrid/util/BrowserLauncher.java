/*
 * Decides whether a URL may be loaded, and opens URLs in the app's browser activity. openUrl tries
 * the device deep-link handler first and falls back to openBrowser. Both browser openers wrap the
 * URL in SPBrowserParams and start it through Navigator with request code 18888.
 */
package com.velvilor.wallet.bizbase.hybrid.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velvilor.core.util.ResourceUtils;
import com.velvilor.wallet.R;
import com.velvilor.wallet.api.SPBrowserParams;
import com.velvilor.wallet.bindcard.business.SPQuotaIntentParams;
import com.velvilor.wallet.bizbase.other.DeviceInfo2;
import com.velvilor.wallet.bizbase.helper.Navigator;

import java.net.URI;
import java.net.URISyntaxException;

public class BrowserLauncher {

    public static boolean isWhitelistedUrl(String url) throws URISyntaxException {
        // These schemes pass without a host check; url must be non-null.
        if (url.startsWith("wifipay://")
                || url.startsWith("file:///android_asset/")
                || url.startsWith("sdpbridge://")
                || url.startsWith("common://")) {
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            String[] array = ResourceUtils.getStringArray(R.array.wifipay_white_list);
            // A URI syntax error propagates to the caller, and a URL with no host is rejected.
            String host = new URI(url).getHost();
            for (String allow : array) {
                // Matches the exact host or a subdomain: with entry example.com, pay.example.com
                // passes through the dot suffix, but myexample.com does not.
                if (host != null && (host.equals(allow) || host.endsWith("." + allow))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void openUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            final boolean result = DeviceInfo2.getInstance().handleDeepLink(context, url);
            if (!result) {
                // context must be an Activity whenever the deep-link handler declines, or this
                // cast throws.
                openBrowser((Activity) context, url);
            }
        }
    }

    public static void openBrowser(Activity activity, String url) {
        if (!TextUtils.isEmpty(url)) {
            SPBrowserParams params = new SPBrowserParams();
            params.setUrl(url);
            Navigator.openBrowser(activity, params, 18888);
        }
    }
    public static void openBrowserWithQuota(Activity activity, String url, SPQuotaIntentParams params) {
        if (!TextUtils.isEmpty(url)) {
            SPBrowserParams browserParams = new SPBrowserParams();
            browserParams.setQuotaIntentParams(params);
            browserParams.setUrl(url);
            // Marks the page as opened from the bank-card flow, along with the quota parameters.
            browserParams.setFromType("FROM_TYPE_BANKCARD");
            Navigator.openBrowser(activity, browserParams, 18888);
        }
    }
}
