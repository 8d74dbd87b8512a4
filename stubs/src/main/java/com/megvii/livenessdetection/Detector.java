package com.megvii.livenessdetection;

import android.content.Context;

/**
 * Stand-in for the Megvii MegLive liveness detector (a native engine that cannot be had). It takes frames and
 * detects nothing: no listener is ever called. Its model cannot be loaded, so init reports failure.
 */
public class Detector {

    public enum DetectionType {
        NONE, BLINK, MOUTH, POS_PITCH, POS_YAW
    }

    /** What the detector reports; the stand-in reports nothing. */
    public interface DetectionListener {
    }

    private DetectionListener listener;

    public Detector(Context context, DetectionConfig config) {
    }

    public boolean init(Context context, byte[] model, String key) {
        return model != null && model.length > 0;
    }

    public void reset() {
    }

    public void changeDetectionType(DetectionType type) {
    }

    public void doDetection(byte[] frame, int width, int height, int rotation) {
    }

    public void setDetectionListener(DetectionListener listener) {
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }
}
