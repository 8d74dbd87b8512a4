/*
 * Holds the current ticket in a lazily created singleton and judges its age. A ticket counts as
 * valid until 95% of its validity period has passed since ticketGotTime, and as near expiry once
 * 80% has passed while it is still valid.
 */
package com.velvilor.wallet.bizbase.other;

import android.support.annotation.Keep;

public final class SPTicketManager {
    private static SPTicketManager instance;

    private SPTicketInfo ticketInfo;

    public static SPTicketManager getInstance() {
        if (instance == null) {
            synchronized (SPTicketManager.class) {
                if (instance == null) {
                    instance = new SPTicketManager();
                }
            }
        }
        return instance;
    }

    public SPTicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(SPTicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    /**
     * ticket是否仍有效，按有效期的95%计算
     */
    public boolean isTicketValid() {
        if (ticketInfo == null) {
            return false;
        } else {
            // ticketGotTime must be in epoch milliseconds, since it is compared with
            // System.currentTimeMillis. Example: validPeriodSec 3600 gives 3600*1000*0.95 =
            // 3,420,000 ms, so the ticket is valid for 57 minutes after it was obtained.
            return System.currentTimeMillis() < ticketInfo.ticketGotTime + (long) (ticketInfo.validPeriodSec * 1000 * 0.95);
        }
    }

    /**
     * ticket是否处于准过期状态，即将过期
     */
    public boolean isTicketNearExpiry() {
        if (!isTicketValid()) {
            return false;
        } else {
            // Example with 3600 s: near expiry from 48 to 57 minutes after ticketGotTime; past 57
            // minutes isTicketValid fails and this returns false.
            return System.currentTimeMillis() > ticketInfo.ticketGotTime + (long) (ticketInfo.validPeriodSec * 1000 * 0.8);
        }
    }

    @Keep
    public static class SPTicketInfo {
        public String ticket;
        public String salt;
        public int validPeriodSec; // 过期时间 秒
        public long ticketGotTime; // ticket获取时间
    }
}
