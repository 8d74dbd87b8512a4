package com.qx.wuji.apps.res.widget;

import android.os.Build;

/** What the runtime's views may use on this system. */
public class ViewConfig {
    /** Content may draw under a translucent status bar (Android 4.4 and later). */
    public static final boolean SUPPORT_IMMERSION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
}
