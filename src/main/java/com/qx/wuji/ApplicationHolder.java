/*
 * Keeps one process-wide Application and returns it as Context or Application; both getters return
 * null until setApplication has run.
 */
package com.qx.wuji;

import android.app.Application;
import android.content.Context;

public class ApplicationHolder {
    static Application application;

    public static Context getContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }
}
