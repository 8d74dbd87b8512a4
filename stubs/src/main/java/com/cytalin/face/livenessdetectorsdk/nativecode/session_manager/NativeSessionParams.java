/*
 * Holds the frame and target sizes, crop, rotation, quality threshold and mirroring as
 * package-private fields; only the frame size and camera rotation change after construction, and
 * the rotation stays 0 until setCameraRotation.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

/**
 * Stand-in for the native liveness library's (libfacial_action) image parameters: the preview frame size, the
 * target size, crop, rotation, quality threshold and mirroring that frames are read with.
 */
public class NativeSessionParams {
    int frameWidth;
    int frameHeight;
    final int targetWidth;
    final int targetHeight;
    final float cropWidthPercent;
    final float verticalOffsetPercent;
    final int preRotationDegree;
    final int qualityThreshold;
    final boolean mirrored;
    int cameraRotation;

    public NativeSessionParams(int frameWidth, int frameHeight, int targetWidth, int targetHeight,
                               float cropWidthPercent, float verticalOffsetPercent, int preRotationDegree,
                               int qualityThreshold, boolean mirrored) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.cropWidthPercent = cropWidthPercent;
        this.verticalOffsetPercent = verticalOffsetPercent;
        this.preRotationDegree = preRotationDegree;
        this.qualityThreshold = qualityThreshold;
        this.mirrored = mirrored;
    }

    public void setFrameWidth(int frameWidth) {
        this.frameWidth = frameWidth;
    }

    public void setFrameHeight(int frameHeight) {
        this.frameHeight = frameHeight;
    }

    public void setCameraRotation(int cameraRotation) {
        this.cameraRotation = cameraRotation;
    }

    @Override
    public String toString() {
        return frameWidth + "x" + frameHeight + " -> " + targetWidth + "x" + targetHeight + ", rotation " + cameraRotation;
    }
}
