/*
 * Contract for a media player that MediaSlaveManager can look up, mute, pause, send back presses
 * to and destroy.
 */
package com.qx.wuji.apps.media;

public interface MediaSlave {

    String getUniqueKey();

    String getAlias();

    Object getPayload();

    void setMuted(boolean muted);

    void setPaused(boolean paused);

    String getSlaveId();

    boolean onBackPressed();

    void onDestroy();

}
