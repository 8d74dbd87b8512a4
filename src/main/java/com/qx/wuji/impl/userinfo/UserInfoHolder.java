/*
 * Lazily creates one shared UserInfoRequester as the CallbackHandler, using double-checked locking
 * on a volatile field so that concurrent first calls build only one instance.
 */
package com.qx.wuji.impl.userinfo;

import com.qx.wuji.games.listener.CallbackHandler;

public class UserInfoHolder {
    public static volatile CallbackHandler instance;

    private UserInfoHolder() {
    }

    public static CallbackHandler getInstance() {
        if (instance == null) {
            synchronized (UserInfoHolder.class) {
                if (instance == null) {
                    instance = new UserInfoRequester();
                }
            }
        }
        return instance;
    }
}
