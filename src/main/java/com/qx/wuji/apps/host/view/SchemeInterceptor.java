package com.qx.wuji.apps.host.view;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Used to intercept page jump schemes.
 *
 */
public interface SchemeInterceptor {
    /**
     * 是否拦截此 URL
     *
     * @param context context
     * @param url 页面跳转的 URL
     * @return 可决定是否拦截此 URL
     */
    boolean shouldInterceptScheme(@NonNull Context context, String url);
}
