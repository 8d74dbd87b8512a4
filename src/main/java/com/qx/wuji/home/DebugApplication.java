package com.qx.wuji.home;

import android.app.Application;

import com.qx.wuji.ApplicationHolder;
import com.velvilor.core.app.AppContext;

/**
 * The debugger's Application: what starting needs. Each part adds its init here as it joins.
 */
public class DebugApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationHolder.setApplication(this);
        AppContext.getInstance().init(this);
    }
}
