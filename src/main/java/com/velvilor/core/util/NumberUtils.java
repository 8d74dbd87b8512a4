/*
 * Numeric string helpers: a version comparison, plus checks for integer or decimal text.
 */
package com.velvilor.core.util;

import android.text.TextUtils;

/** 数字工具类 */
public final class NumberUtils {

    /**
     * 比较两个版本大小
     * @param currentVersion
     * @param targetVersion
     * @return 版本大小
     */
    public static int compareVersions(String currentVersion, String targetVersion){
        if (TextUtils.isEmpty(currentVersion)) {
            currentVersion = "0";
        }
        if (TextUtils.isEmpty(targetVersion)) {
            targetVersion = "0";
        }
        // Each whole version is parsed as one float, so 1.10 versus 1.9 compares 1.1 with 1.9 and
        // gives a negative result, and text with two dots throws NumberFormatException.
        float current = Float.parseFloat(currentVersion);
        float target = Float.parseFloat(targetVersion);
        return Float.compare(current, target);
    }

    /** 是否是数字或者浮点数 */
    public static boolean isNumber(String str) {
        return isLong(str) || isDecimal(str);
    }

    /** 是否全部是数字 */
    public static boolean isLong(String str) {
        try {
            Long.parseLong(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** 是否是带小数点的浮点数 */
    public static boolean isDecimal(String str) {
        try {
            Double.parseDouble(str);
            // Any text that Double accepts counts only if it contains a dot: 2.5 and 1. pass, 1e5
            // does not.
            return str.contains(".");
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
