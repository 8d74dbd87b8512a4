package com.qx.wuji.apps.utils;

import android.app.Activity;
import android.view.View;

/**
 * The system bars of a full-screen mini-game: hidden, and shown again only on a swipe.
 */
public class ActivityUiUtils {
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void refreshSystemUi(Activity activity) {
        if (activity != null) {
            activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
        }
    }

    /** The menu's window keeps the bars as the game has them. */
    public static int getMenuUiFlags() {
        return IMMERSIVE_FLAGS;
    }
}
