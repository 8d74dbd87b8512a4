package com.qx.wuji.games.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hands the game screen the running game's view, taken off any screen that showed it before.
 */
public class GameViewProvider {
    private static final GameViewProvider INSTANCE = new GameViewProvider();

    public static GameViewProvider getInstance() {
        return INSTANCE;
    }

    public View createGameView(Context context) {
        View gameView = GameViewContainer.getInstance().getGameView();
        if (gameView != null && gameView.getParent() instanceof ViewGroup) {
            ((ViewGroup) gameView.getParent()).removeView(gameView);
        }
        return gameView;
    }
}
