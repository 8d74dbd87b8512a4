/*
 * Plain data for an item's video: URL, cover and its size, resolution, durations, countdown and
 * counters. @Keep stops code shrinking from removing or renaming it.
 */
package com.qx.wuji.ad.cds.entity;

import android.support.annotation.Keep;

@Keep
public class PangolinVideoBean {

    public int score;

    public String videoUrl;

    public String coverUrl;

    public int coverWidth;

    public int coverHeight;

    public String resolution;

    public int commentNum;

    public long size;

    public float videoDuration;

    public float palyDuration;

    public float awardCountdown;

}
