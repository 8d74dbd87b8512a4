package com.qx.wuji.impl.game;

import com.qx.wuji.games.launcher.GameCallback;

/**
 * A game opened from a web address, such as a scanned code.
 */
public class WebUrl implements GameCallback {
    private final String url;

    public WebUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
