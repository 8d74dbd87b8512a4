/*
 * Receives the request code, the permissions asked for and their grant results.
 */
package com.qx.wuji.apps.permission.callback;

public interface RequestPermissionsCallback {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
