package com.megvii.livenessdetection;

/**
 * Stand-in for the Megvii face quality check, holding its two thresholds.
 */
public class FaceQualityManager {
    private final float minQuality;
    private final float maxBlur;

    public FaceQualityManager(float minQuality, float maxBlur) {
        this.minQuality = minQuality;
        this.maxBlur = maxBlur;
    }
}
