package com.elbebex.core;

import android.content.Context;

/**
 * Stand-in for the host app's settings: the signed-in user's token and the user's consent, kept in the host's
 * preferences.
 */
public class WkSettings {
    private static final String PREFS = "wk_settings";

    public static String getUserToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user_token", null);
    }

    public static boolean isAgree() {
        WkApplication app = WkApplication.getInstance();
        return app != null && app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("agree", false);
    }
}
