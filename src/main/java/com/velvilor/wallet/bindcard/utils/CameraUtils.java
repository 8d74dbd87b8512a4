package com.velvilor.wallet.bindcard.utils;

import android.hardware.Camera;

/**
 * Opens the back camera; null when it is missing or busy.
 */
public class CameraUtils {
    public static Camera openCamera() {
        try {
            return Camera.open();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
