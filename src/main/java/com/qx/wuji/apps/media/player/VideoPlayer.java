/*
 * Wraps one platform media player. open sets the URL and prepares asynchronously, and the prepared
 * callback starts playback itself before it tells the listener. Flags record prepared, ended,
 * muted and released. Getters therefore return 0 before preparation, and pause and resume do
 * nothing when the player is out of state. onDestroy releases the player, and setDisplay is
 * ignored after that.
 */
package com.qx.wuji.apps.media.player;

import android.view.SurfaceHolder;

import com.qx.wuji.apps.env.player.MediaPlayer;

/** Plays one video from its URL on a surface: it starts once prepared and tells its listener. */
public class VideoPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private MediaPlayerListener listener;
    private boolean prepared;
    private boolean ended;
    private boolean muted;
    private boolean released;

    public VideoPlayer() {
        // The callbacks are registered once, in the constructor. Each one reads the listener when
        // its event fires, so a listener set later still gets the event.
        player.setOnPreparedListener(mp -> {
            prepared = true;
            player.start();
            if (listener != null) {
                listener.onPrepared(player);
            }
        });
        player.setOnCompletionListener(mp -> {
            ended = true;
            if (listener != null) {
                listener.onCompletion(player);
            }
        });
        // Returns the listener's answer, or false when there is no listener. A false answer lets
        // the platform go on to call the completion callback, which marks the video ended.
        player.setOnErrorListener((mp, what, extra) -> listener != null && listener.onError(player, what, extra));
    }

    public void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    /** The surface to draw on, once it exists. */
    public void setDisplay(SurfaceHolder holder) {
        if (!released) {
            player.setDisplay(holder);
        }
    }

    public void open(String url) {
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            // A bad URL, or a call made in the wrong state, is reported through the same onError
            // as playback errors, with MEDIA_ERROR_UNKNOWN and extra 0.
            if (listener != null) {
                listener.onError(player, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        player.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
    }

    public boolean isMuted() {
        return muted;
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        // Once playback has ended, resume does not restart it, and nothing clears ended.
        if (prepared && !ended) {
            player.start();
        }
    }

    public void onDestroy() {
        prepared = false;
        released = true;
        player.release();
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }
}
