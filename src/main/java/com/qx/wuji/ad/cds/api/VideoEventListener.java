/*
 * Receives playback begin, end, progress and pause with time, duration, scene and type, plus a
 * stop signal and tracking URLs with their type.
 */
package com.qx.wuji.ad.cds.api;

public interface VideoEventListener {

    void onPlayBegin(long time, long duration, String scene, String type);

    void onPlayEnd(long time, String scene, String type);

    void onPlayProgress(long time, long duration, String scene, String type);

    void onPlayPause(long time, long duration, String scene, String type);

    void onPlayStop();

    void onTrack(String url, String type);

}
