package com.qx.wuji.apps.host.view;

import android.app.Activity;
import android.content.Intent;

/**
 * 接收WebPage中的ActivityResult回调
 *
 */
public interface ActivityResultListener {

    /**
     * 接收页面中ActivityResult
     *
     * @param activity 当前Activity对象
     * @param requestCode ActivityResult的RequestCode
     * @param resultCode ActivityResult的ResultCode
     * @param data ActivityResult的Data
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
