/*
 * Last step of the subpackage chain: it forwards the install outcome to the game's handle, calling
 * success() when installation succeeds and failure() with the throwable's text when it fails.
 * Install start is only logged.
 */
package com.qx.wuji.games.action.subpackage;

import android.util.Log;

import com.cocos.game.CocosGameHandle;
import com.cocos.game.CocosGameRuntime;

public class SubpackageInstallCallback implements CocosGameRuntime.PackageInstallListener {
    private CocosGameHandle.GameLoadSubpackageHandle subpackageHandle;
    public final String TAG = "GameSubPkgInstallCb";

    public SubpackageInstallCallback(CocosGameHandle.GameLoadSubpackageHandle subpackage) {
        subpackageHandle = subpackage;
    }

    @Override
    public void onInstallStart() {
        Log.d(TAG, "mGameSubpackageInstallListener.onInstallStart");
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "mGameSubpackageInstallListener.onSuccess");
        subpackageHandle.success();
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.e(TAG, "mGameSubpackageInstallListener.onFailure:", throwable);
        String errorMsg = "subpackage install fail, error " + String.valueOf(throwable);
        subpackageHandle.failure(errorMsg);
    }
}
