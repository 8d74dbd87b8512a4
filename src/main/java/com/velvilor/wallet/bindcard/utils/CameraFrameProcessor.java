package com.velvilor.wallet.bindcard.utils;

import android.hardware.Camera;

/**
 * Holds the camera whose preview frames the card scanner reads.
 */
public class CameraFrameProcessor {
    private final Camera camera;

    public CameraFrameProcessor(Camera camera) {
        this.camera = camera;
    }
}
