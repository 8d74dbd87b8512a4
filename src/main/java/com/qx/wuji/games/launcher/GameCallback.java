package com.qx.wuji.games.launcher;

/**
 * What the launcher is handed with a game: the address the game was opened from.
 */
public interface GameCallback {
    String getUrl();
}
