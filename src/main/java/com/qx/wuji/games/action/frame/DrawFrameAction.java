/*
 * Receives each draw-frame notification and takes no action on it.
 */
package com.qx.wuji.games.action.frame;

import com.cocos.game.CocosGameHandle;

public class DrawFrameAction implements CocosGameHandle.GameDrawFrameListener {

    @Override
    public void onDrawFrame() {
    }
}
