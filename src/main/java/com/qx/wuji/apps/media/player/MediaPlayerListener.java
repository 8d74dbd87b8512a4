package com.qx.wuji.apps.media.player;

import com.qx.wuji.apps.env.player.MediaPlayer;

/** What a video player tells its owner. */
public interface MediaPlayerListener {
    void onPrepared(MediaPlayer mp);

    boolean onError(MediaPlayer mp, int what, int extra);

    void onCompletion(MediaPlayer mp);
}
