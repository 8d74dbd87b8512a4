package com.velvilor.wallet.home.code.cache;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.service.auth.LoginResult;
import com.velvilor.wallet.home.code.response.SPBatchPayCodeResp;

/**
 * A stored batch may be used while it belongs to the signed-in member and was fetched less than a day ago
 * (since boot, so a changed clock does not extend it).
 */
public class PayCodeValidator {
    private static final long VALIDITY = 24L * 60 * 60 * 1000;

    public static boolean isValid(Context context, SPBatchPayCodeResp codes) {
        LoginResult user = ServiceManager.getInstance().getAuthService().getUserInfo();
        Long requested = PayCodeCache.getRequestElapsedTime();
        return codes != null && user != null && TextUtils.equals(codes.getMemberId(), user.getMemberId())
                && requested != null && requested <= SystemClock.elapsedRealtime()
                && SystemClock.elapsedRealtime() - requested < VALIDITY;
    }
}
