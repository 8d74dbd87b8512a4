/*
 * Hands out KeyValueStore instances backed by PrefsStore, naming each preferences file by app id.
 * globalStore is shared across users and gets a _dev suffix in the dev environment. personalStore
 * is per member and expects a logged-in user. Without login, personalStore asserts and returns a
 * dynamic proxy that logs each method name and returns null, so get yields null and writes are
 * dropped.
 */
package com.velvilor.wallet.bizbase.store;

import com.velvilor.core.assertion.Asserts;
import com.velvilor.core.assertion.Logger2;
import com.velvilor.core.store.KeyValueStore;
import com.velvilor.wallet.bizbase.config.EnvConfig;
import com.velvilor.wallet.bizbase.service.ServiceManager;
import com.velvilor.wallet.bizbase.other.AppInfo;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Store factory
 *
 */
public class StoreFactory {

    public static KeyValueStore globalStore() {
        // For app id A the file is SPWallet_Global_A, or SPWallet_Global_A_dev when
        // EnvConfig.isDev() is true.
        String name = appendEnvSuffix(String.format("SPWallet_Global_%s", AppInfo.getAppId()));
        return new PrefsStore(name);
    }

    public static KeyValueStore personalStore() {
        // Login is checked only when the store is created, so a store obtained before logout stays
        // bound to the old member's file.
        boolean login = ServiceManager.getInstance().getAuthService().isLogin();
        Asserts.assertTrue("Personal Store only be available when login!", login);
        // Without login, hand out a no-op store that only logs the calls
        return login ? new PrefsStore(String.format("SPWallet_%s_%s", AppInfo.getAppId(), ServiceManager.getInstance().getAuthService().getUserInfo().getMemberId())) : (KeyValueStore) Proxy.newProxyInstance(KeyValueStore.class.getClassLoader(), new Class[]{KeyValueStore.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                Logger2.debug("SPIStore proxy called: " + method.getName());
                return null;
            }
        });
    }

    /**
     * Only the global store name goes through this, so personal store names never carry the _dev
     * suffix.
     */
    private static String appendEnvSuffix(String name) {
        return EnvConfig.isDev() ? name + "_dev" : name;
    }

}
