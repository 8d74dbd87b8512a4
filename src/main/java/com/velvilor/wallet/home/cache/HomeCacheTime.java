/*
 * Records, per action, the current time in milliseconds in the global store, under the action name
 * followed by "lastTime".
 */
package com.velvilor.wallet.home.cache;

import com.velvilor.wallet.bizbase.store.StoreFactory;

/**
 * @Description: 首页缓存时间
 */

public class HomeCacheTime {

    private static String lastTimeKey(String action) {
        return action + "lastTime";
    }

    public static void markUpdated(String action) {
        StoreFactory.globalStore().set(lastTimeKey(action),
                String.valueOf(System.currentTimeMillis()));
    }

}
