package com.cocos.game;

import android.os.Bundle;

/**
 * A game's settings from its game.config.json.
 */
public interface CocosGameConfig {
    String deviceOrientation();

    boolean showStatusBar();

    String runtimeVersion();

    Bundle[] subpackages();

    Bundle[] plugins();
}
