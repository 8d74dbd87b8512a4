package com.qx.wuji.apps.env.player;

/** The runtime's media player: the platform's. */
public class MediaPlayer extends android.media.MediaPlayer {
}
