/*
 * Plays a rewarded ad's video in the platform VideoView and reports its progress to one
 * VideoPlayerCallback. The constructor hooks the prepared, completion and error listeners. The
 * overridden start and pause add start, resume and pause reports. Mute is kept in a field and
 * applied to the MediaPlayer once preparation hands it over.
 */
package com.qx.wuji.ad.cds.widget.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.qx.wuji.ad.cds.widget.videoplayer.callback.VideoPlayerCallback;

/** The reward screen's video: the platform's VideoView, reporting to a callback, with mute. */
public class SwanVideoView extends VideoView {
    private VideoPlayerCallback callback;
    private MediaPlayer player;
    private boolean muted;
    private boolean completed;

    public SwanVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(mp -> {
            player = mp;
            // Reapplies the stored flag, so a mute set before the player was prepared still takes
            // effect.
            setMuted(muted);
            if (callback != null) {
                callback.onPrepared();
                callback.onVideoSizeChanged(mp.getVideoWidth(), mp.getVideoHeight());
            }
        });
        setOnCompletionListener(mp -> {
            completed = true;
            if (callback != null) {
                callback.onEnd();
            }
        });
        setOnErrorListener((mp, what, extra) -> {
            if (callback != null) {
                callback.onError(what, extra, "");
            }
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own.
            return true;
        });
    }

    public void setVideoPlayerCallback(VideoPlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void start() {
        // The position is read before super.start: at 0 ms this reports onStart, at 1500 ms it
        // reports onResume.
        boolean resumed = getCurrentPosition() > 0;
        completed = false;
        super.start();
        if (callback != null) {
            if (resumed) {
                callback.onResume();
            } else {
                callback.onStart();
            }
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (callback != null) {
            callback.onPause();
        }
    }

    public boolean isPlaybackCompleted() {
        return completed;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        // Before preparation only the flag is stored; the prepared listener applies it later.
        if (player != null) {
            player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
        }
    }
}
