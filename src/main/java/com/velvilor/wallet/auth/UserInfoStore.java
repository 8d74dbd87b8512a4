/*
 * Persists the one current wallet user as JSON under a single key of the global store, and decides
 * whether a record may still be used. Its members are static and package-private.
 */
package com.velvilor.wallet.auth;

import android.text.TextUtils;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.util.JsonUtils;
import com.velvilor.wallet.bizbase.store.StoreFactory;

/**
 * 用户信息管理. <br>
 * 与本地持久化的Token交互
 */
public class UserInfoStore {
    static void saveUserInfo(SPUserInfo userInfo) {
        if (userInfo != null) {
            // Each save overwrites the previous record; a null user is ignored and leaves the
            // stored one unchanged.
            String filed = JsonUtils.toJson(userInfo);
            StoreFactory.globalStore().set("KEY_CURRENT_USER", filed);
        }
    }

    static SPUserInfo loadUserInfo() {
        SPUserInfo userInfo = null;
        String jsonStr = StoreFactory.globalStore().get("KEY_CURRENT_USER");
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // A record that fails to parse is removed and null is returned, the same result as
                // when nothing is stored, and an assertion carries the exception message.
                userInfo = JsonUtils.fromJson(jsonStr, SPUserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                //如果解析失败，清理本地用户信息
                clearUserInfo();
                String tip = e.getLocalizedMessage();
                Asserts.assertTrue(tip, false);
            }
        }
        return userInfo;
    }

    static void clearUserInfo() {
        StoreFactory.globalStore().remove("KEY_CURRENT_USER");
    }

    /**
     * 1000 × 60 × 60 × 24 × 10 = 864,000,000 milliseconds.
     */
    static final long USER_TOKEN_DURATION = 1000L * 60 * 60 * 24 * 10;//本地Token有效期：10天

    /**
     * All three strings must be non-empty and the age strictly below the lifetime: a record built
     * 240 hours ago has age 864,000,000 and is rejected.
     */
    static boolean isUserInfoValid(SPUserInfo userInfo) {
        return userInfo != null
                && !TextUtils.isEmpty(userInfo.getOutToken())
                && !TextUtils.isEmpty(userInfo.getUhid())
                && !TextUtils.isEmpty(userInfo.getThirdToken())
                && (System.currentTimeMillis() - userInfo.getTokenTimestamp()) < USER_TOKEN_DURATION;
    }
}
