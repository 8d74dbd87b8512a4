/*
 * Reads strings, string arrays and colors from the application's resources, reached through the
 * AppContext singleton, so AppContext must hold the application before any call; getColor uses the
 * theme-less Resources.getColor overload.
 */
package com.velvilor.core.util;

import com.velvilor.core.app.AppContext;

public final class ResourceUtils {

    /** 获取格式String字符串 */
    public static String getString(int resId, Object... formatArgs) {
        return AppContext.getInstance().getApplication().getString(resId, formatArgs);
    }

    /** 获取标准的String字符串 */
    public static String getString(int resId) {
        return AppContext.getInstance().getApplication().getString(resId);
    }

    /** 获取字符串数组 */
    public static String[] getStringArray(int resId) {
        return AppContext.getInstance().getApplication().getResources().getStringArray(resId);
    }

    /** 获取颜色资源*/
    public static int getColor(int resId) {
        return AppContext.getInstance().getApplication().getResources().getColor(resId);
    }
}
