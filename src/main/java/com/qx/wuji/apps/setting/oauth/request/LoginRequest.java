package com.qx.wuji.apps.setting.oauth.request;

/** The host's sign-in of a mini-app user. */
public class LoginRequest {

    /** What a sign-in gives the app: the code its server trades for the user's session. */
    public static class LoginResult {
        public String code;
    }
}
