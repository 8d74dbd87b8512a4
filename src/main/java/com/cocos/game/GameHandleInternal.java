package com.cocos.game;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * The engine's side of a game handle that only the runtime calls: running and exiting a game and
 * the listeners through which the engine asks the runtime to exit or for permissions.
 */
interface GameHandleInternal {

    void done();

    void setOnGameQueryExitListener(OnGameQueryExitListener listener);

    void setOnGamePermissionListener(CorePermissionListener listener);

    void runGame(Activity parent, String appID, Bundle options, CoreRunListener listener);

    void runGame(Activity parent, Resources resources, String appID, Bundle options, CoreRunListener listener);

    void exitGame(String appID, CoreExitListener listener);

    interface OnGameQueryExitListener {
        void onCoreQueryExit(String reason);
    }

    interface CorePermissionListener {
        void updatePermission(String appID, String[] granted, String[] denied);

        int getSinglePermission(String appID, String permission);

        Map<String, Boolean> getAllPermission(String appID);
    }

    interface CoreRunListener {
        void onGameViewCreated(RelativeLayout gameView);

        void onSuccess();

        void onFailure(Throwable e);
    }

    interface CoreExitListener {
        void onSuccess();

        void onFailure(Throwable e);
    }
}
