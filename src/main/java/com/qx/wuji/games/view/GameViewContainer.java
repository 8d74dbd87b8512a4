package com.qx.wuji.games.view;

import android.widget.RelativeLayout;

/**
 * Holds the running game's view between the runtime that makes it and the screen that shows it.
 */
public class GameViewContainer {
    private static final GameViewContainer INSTANCE = new GameViewContainer();
    private RelativeLayout gameView;

    public static GameViewContainer getInstance() {
        return INSTANCE;
    }

    public void setGameView(RelativeLayout gameView) {
        this.gameView = gameView;
    }

    public RelativeLayout getGameView() {
        return gameView;
    }
}
