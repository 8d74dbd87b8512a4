package com.megvii.livenessdetection;

import android.content.Context;

/**
 * Stand-in for the Megvii liveness licence: there is no licence, so the cached licence is always refused (0).
 */
public class LivenessLicenseManager {

    public LivenessLicenseManager(Context context) {
    }

    public long checkCachedLicense() {
        return 0;
    }
}
