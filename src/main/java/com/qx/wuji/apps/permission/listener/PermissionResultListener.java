/*
 * Listens for the outcome of a permission request: its code, permissions and grant results.
 */
package com.qx.wuji.apps.permission.listener;

public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
