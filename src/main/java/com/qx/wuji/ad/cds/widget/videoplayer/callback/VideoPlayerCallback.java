/*
 * Playback events that a video view reports to its owner: start, pause, resume, end, buffering,
 * seek, errors, readiness and video size.
 */
package com.qx.wuji.ad.cds.widget.videoplayer.callback;

/** What SwanVideoView tells its owner about playback. */
public interface VideoPlayerCallback {
    void onStart();

    void onPause();

    void onResume();

    void onEnd();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra, String info);

    void onPrepared();

    void onVideoSizeChanged(int width, int height);
}
