package com.qx.wuji.apps.framework;

import com.qx.wuji.apps.permission.callback.RequestPermissionsCallback;

/** What asks the system for permissions and hands on the answer. */
public interface PermissionHost {
    void requestPermissions(int requestCode, String[] permissions, RequestPermissionsCallback callback);
}
