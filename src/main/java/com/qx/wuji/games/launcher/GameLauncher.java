/*
 * Starts WujiAppActivity from the application context. The intent carries the app key, game id,
 * type and the callback's url under the public extra names, which the receiving activity reads
 * back.
 */
package com.qx.wuji.games.launcher;

import android.content.Context;
import android.content.Intent;

import com.qx.wuji.ApplicationHolder;
import com.qx.wuji.apps.WujiAppActivity;

/**
 * Starts the mini-game activity for a game.
 */
public class GameLauncher {
    public static final String EXTRA_APP_KEY = "appKey";
    public static final String EXTRA_GAME_ID = "gameId";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_URL = "url";

    public static void launch(GameCallback gameCallback, String appKey, String gameId, int type) {
        Context context = ApplicationHolder.getContext();
        Intent intent = new Intent(context, WujiAppActivity.class);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_URL, gameCallback.getUrl());
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
