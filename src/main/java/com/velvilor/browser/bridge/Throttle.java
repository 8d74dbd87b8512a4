/*
 * Rate-limits events: tryAcquire succeeds only when more than period milliseconds have passed
 * since the last success, and only a success resets the timer.
 */
package com.velvilor.browser.bridge;

public class Throttle {

    private long lastFireTime;
    private long period;

    public Throttle(long period) {
        this.period = period;
    }

    public boolean tryAcquire() {
        long now = System.currentTimeMillis();

        boolean result = now - lastFireTime > period;

        if (result) {
            lastFireTime = now;
        }

        return result;
    }


}
