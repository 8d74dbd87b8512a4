/*
 * Declares the banner ad operations the banner listener forwards to: load at a position and size,
 * show, hide and destroy.
 */
package com.qx.wuji.games.action.ad;

import com.cocos.game.CocosGameHandle;

public interface BannerAd {
    public void load(CocosGameHandle.GameBannerAdHandle handle, String adUnitId, int x, int y, int width, int height);
    public void show();
    public void hide();
    public void destroy();
}
