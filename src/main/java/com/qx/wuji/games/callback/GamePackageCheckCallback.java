/*
 * Handles the result of the runtime's game-package version check. A passing check starts the game
 * at once through GameCoreRuntime.runGame, and a failed check falls back to downloading the game
 * package.
 */
package com.qx.wuji.games.callback;

import android.os.Bundle;
import android.util.Log;

import com.cocos.game.CocosGameRuntime;
import com.qx.wuji.apps.view.LoadingView2;
import com.qx.wuji.games.launch.GameLoadingView;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

public class GamePackageCheckCallback implements CocosGameRuntime.PackageCheckVersionListener {
    public final String TAG = "GamePackageCheckCb";
    private GameLoadingView gameCallback;

    public GamePackageCheckCallback(LoadingView2 callback) {
        // Only a GameLoadingView is kept; for any other view gameCallback stays null and the start
        // notification is skipped.
        if (callback instanceof GameLoadingView) {
            this.gameCallback = (GameLoadingView) callback;
        }
    }

    @Override
    public void onCheckVersionStart(Bundle bundle) {
        Log.d(TAG, "mGamePackageCheckListener.onCheckVersionStart");
        if (gameCallback != null) {
            gameCallback.onCheckVersionStart();
        }
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "mGamePackageCheckListener.onSuccess");
        GameCoreRuntime.getInstance().runGame();
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.e(TAG, "mGamePackageCheckListener.onFailure:", throwable);
        // A failed check leads to a fresh download, and that download's callback goes on to
        // install and run the game.
        GameCoreRuntime.getInstance().downloadGamePackage();
    }
}
