package com.qx.wuji.ad.banner;

/** Where a banner goes on the game screen: its size and its top-left offset. */
public class BannerParams {
    public final int width;
    public final int height;
    public int top;
    public int left;

    public BannerParams(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
