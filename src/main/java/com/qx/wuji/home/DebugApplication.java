package com.qx.wuji.home;

import android.app.Application;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.hoststub.HostSignIn;
import com.velvilor.core.app.AppContext;
import com.velvilor.wallet.api.OrderParams;
import com.velvilor.wallet.api.WalletApi;

/**
 * The debugger's Application: what starting needs. Each part adds its init here as it joins.
 */
public class DebugApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.setApplication(this);
        AppContext.getInstance().init(this);
        // The wallet SDK, as a host app that is not one of the wallet's own hosts (the independent SDK mode),
        // with the host's sign-in.
        OrderParams wallet = new OrderParams();
        wallet.appId = "WUJI";
        wallet.sessionKey = "blue";
        WalletApi.initWallet(this, wallet, new HostSignIn());
    }
}
