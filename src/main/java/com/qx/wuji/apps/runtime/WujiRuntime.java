/*
 * A singleton facade that gives the game runtime the host's session requests, account manager,
 * authorization dialog and application context. The two host helpers are created once as static
 * fields. getAccountConfig and configProvider both lead back to the single instance, so callers
 * that expect a config object get this facade itself.
 */
package com.qx.wuji.apps.runtime;

import android.content.Context;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.hoststub.HostAccountManager;
import com.qx.wuji.hoststub.HostAuthDialog;
import com.qx.wuji.hoststub.HostSessionRequests;

import java.util.function.Supplier;

/** The host's services for the game runtime: its config (account), account and authorization dialog. */
public class WujiRuntime {
    private static final WujiRuntime INSTANCE = new WujiRuntime();
    private static final HostSessionRequests SESSION_REQUESTS = new HostSessionRequests();
    private static final HostAuthDialog AUTH_DIALOG = new HostAuthDialog();

    /**
     * Hands out the same singleton, for code that takes a Supplier instead of the instance.
     */
    public final Supplier<WujiRuntime> configProvider = () -> INSTANCE;

    public static WujiRuntime getInstance() {
        return INSTANCE;
    }

    public WujiRuntime getAccountConfig() {
        return this;
    }

    public HostSessionRequests getSessionRequestFactory() {
        return SESSION_REQUESTS;
    }

    public static HostAccountManager getAccountProvider() {
        return HostAccountManager.getInstance();
    }

    public static HostAuthDialog getAuthDialogProvider() {
        return AUTH_DIALOG;
    }

    public static Context getAppContext() {
        return ApplicationHolder.getContext();
    }
}
