/*
 * Listens to the game-package install. A successful install runs the game through
 * GameCoreRuntime.runGame, and a failure reports an error code and shows a toast with the failure
 * formatted into a string resource.
 */
package com.qx.wuji.games.callback;

import android.util.Log;

import com.cocos.game.CocosGameRuntime;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.res.widget.toast.ScreenUtils;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

import java.util.Locale;

public class GamePackageInstallCallback implements CocosGameRuntime.PackageInstallListener {
    public final String TAG = "WujiGamePkgInstallCb";

    @Override
    public void onInstallStart() {
        Log.d(TAG, "mGamePackageInstallListener.onInstallStart");
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "mGamePackageInstallListener.onSuccess");
        GameCoreRuntime.getInstance().runGame();
    }

    @Override
    public void onFailure(Throwable throwable) {
        GameCoreRuntime.getInstance().reportError("1007");
        Log.e(TAG, "mGamePackageInstallListener.onFailure:", throwable);
        // Locale.US keeps the formatting the same whatever the device locale; the throwable itself
        // is passed as the format argument.
        String tips = String.format(
                Locale.US,
                GameCoreRuntime.getInstance().getActivity().getString(R.string.runtime_error_on_install_package),
                throwable);
        ScreenUtils.makeText(GameCoreRuntime.getInstance().getActivity(), tips).show();
    }
}
