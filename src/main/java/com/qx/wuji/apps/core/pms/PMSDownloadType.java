/*
 * Kinds of package download; the game core update is the only one.
 */
package com.qx.wuji.apps.core.pms;

public enum PMSDownloadType {
    WUJI_GAME_UPDATE_CORE
}
