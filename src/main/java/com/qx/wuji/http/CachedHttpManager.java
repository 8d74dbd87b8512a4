/*
 * Keeps one shared HttpManager with the default OkHttp setup, and can also make separate
 * instances.
 */
package com.qx.wuji.http;

import android.content.Context;

public class CachedHttpManager extends HttpManager {

    public static volatile CachedHttpManager instance;

    protected CachedHttpManager(Context context) {
        super(context);
    }

    public static CachedHttpManager create(Context context) {
        return new CachedHttpManager(context);
    }

    /**
     * Double-checked locking on the volatile field builds one instance; later calls return it and
     * ignore their context. create makes an instance that is not stored here.
     */
    public static CachedHttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CachedHttpManager.class) {
                if (instance == null) {
                    instance = new CachedHttpManager(context);
                }
            }
        }
        return instance;
    }

}
