/*
 * Video player state callbacks; onVideoEvent has an empty default, so implementers must override
 * only the other eight methods.
 */
package com.qx.wuji.ad.cds.api;

public interface VideoPlayListener {

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoBuffering();

    void onVideoLoading();

    void onVideoComplete();

    void onVideoPrepared();

    default void onVideoEvent(String url, String preloadAction) {
    }

    void onVideoError(String code, String msg);

}
