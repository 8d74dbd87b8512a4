package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

/**
 * Stand-in for a frame the native liveness library (libfacial_action) keeps as evidence: its pixels as ARGB.
 */
public class VerifyFrame {
    private final int width;
    private final int height;
    private int[] argb;

    VerifyFrame(int width, int height, int[] argb) {
        this.width = width;
        this.height = height;
        this.argb = argb;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public int[] getImageData() {
        return argb;
    }

    public void release() {
        argb = null;
    }
}
