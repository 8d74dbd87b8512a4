/*
 * Records cache freshness per request type in PmsPreferences, under keys that end with the type
 * number. The setters store a max age in seconds and a last update time in milliseconds, and
 * isExpired compares the two. A type that was never stored reads 0 for both values.
 */
package com.qx.wuji.pms.cache;

import com.qx.wuji.pms.utils.PmsPreferences;

public class CacheExpiryUtils {

    public static boolean isExpired(int type) {
        // Elapsed milliseconds are cut down to whole seconds before the comparison. For example,
        // with a max age of 120, an update 120900 ms ago gives 120 > 120, which is not expired; at
        // 121000 ms it gives 121 > 120, which is expired.
        return (System.currentTimeMillis() - getLatestUpdateTime(type)) / 1000 > getMaxAge(type);
    }

    public static void setMaxAge(int type, long maxAge) {
        // max age is in seconds; values outside (0, 259200) are stored as 0
        if (maxAge <= 0 || maxAge >= 259200) {
            maxAge = 0;
        }
        PmsPreferences.get().edit().putLong("max_age" + type, maxAge).apply();
    }

    public static void setLatestUpdateTime(int type, long latestUpdateTime) {
        PmsPreferences.get().edit().putLong("latest_update_time" + type, latestUpdateTime).apply();
    }

    private static long getMaxAge(int type) {
        return PmsPreferences.get().getLong("max_age" + type, 0);
    }

    private static long getLatestUpdateTime(int type) {
        return PmsPreferences.get().getLong("latest_update_time" + type, 0);
    }
}
