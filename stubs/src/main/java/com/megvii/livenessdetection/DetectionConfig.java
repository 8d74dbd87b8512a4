package com.megvii.livenessdetection;

/**
 * Stand-in for the Megvii detector settings; the stand-in detector has none.
 */
public class DetectionConfig {

    public static class Builder {
        public DetectionConfig build() {
            return new DetectionConfig();
        }
    }
}
