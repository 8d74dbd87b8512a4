package com.qx.wuji.hoststub;

import android.app.Activity;
import android.content.Context;

import com.qx.wuji.apps.callback.MessageHandler;
import com.qx.wuji.apps.setting.oauth.OAuthResult;
import com.qx.wuji.apps.setting.oauth.request.LoginRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the host app's OAuth account manager, a sign-in service this program does not have. Asked to sign a
 * mini-app's user in, it signs in the host's test user at once (no login screen) and answers a new login code,
 * which opens a session for that app; while a test sets errorCode, sign-ins fail with that code.
 */
public class HostAccountManager {
    private static final HostAccountManager INSTANCE = new HostAccountManager();
    /** The error code the next sign-ins fail with; 0 lets them succeed. */
    public static int errorCode;
    /** Login code of each app key whose user signed in. */
    static final Map<String, String> sessions = new HashMap<>();

    public static HostAccountManager getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity, Object options, Object extra, MessageHandler<OAuthResult<LoginRequest.LoginResult>> handler) {
        if (errorCode != 0) {
            handler.handle(new OAuthResult<>(null, errorCode));
            return;
        }
        LoginRequest.LoginResult result = new LoginRequest.LoginResult();
        result.code = UUID.randomUUID().toString();
        sessions.put(com.qx.wuji.apps.runtime.ActivityTracker.getAppKey(), result.code);
        handler.handle(new OAuthResult<>(result, 0));
    }

    public String getUserId(Context context) {
        return HostSignIn.TEST_USER_ID;
    }
}
