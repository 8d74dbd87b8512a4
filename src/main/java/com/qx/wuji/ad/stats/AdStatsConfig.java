package com.qx.wuji.ad.stats;

/** The rewarded video's slot as the ad server and the statistics know it: its position (di) and template. */
public class AdStatsConfig {
    public static int getChannelId() {
        return 1;
    }

    public static String getChannelName() {
        return "reward_video";
    }
}
