/*
 * Checks whether the app holds a runtime permission against the application context, through one
 * shared instance.
 */
package com.qx.wuji.apps.camera;

import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.qx.wuji.ApplicationHolder;

/** The device's camera as the runtime uses it. */
public class CameraManager {
    private static final CameraManager INSTANCE = new CameraManager();

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPermission(String permission) {
        // Only a granted result gives true.
        return ContextCompat.checkSelfPermission(ApplicationHolder.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
