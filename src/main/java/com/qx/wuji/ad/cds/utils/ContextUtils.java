/*
 * Returns the application context of any context, cast to Application.
 */
package com.qx.wuji.ad.cds.utils;

import android.app.Application;
import android.content.Context;

public class ContextUtils {
    public static Application getApplication(Context context) {
        return (Application) context.getApplicationContext();
    }
}
