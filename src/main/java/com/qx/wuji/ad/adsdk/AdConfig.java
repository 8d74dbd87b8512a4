/*
 * Carries one enabled flag that callers read through isEnabled; it is false unless set otherwise.
 */
package com.qx.wuji.ad.adsdk;

public class AdConfig {
    private boolean enabled;


    public boolean isEnabled() {
        return enabled;
    }

}
