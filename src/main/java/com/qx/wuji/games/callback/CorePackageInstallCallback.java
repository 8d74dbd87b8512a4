/*
 * Logs each core-package install stage under one tag and hands what follows to the GameCoreRuntime
 * singleton. The failure path needs that runtime to hold an activity, since both the toast text
 * and the toast itself come from it.
 */
package com.qx.wuji.games.callback;

import android.util.Log;

import com.cocos.game.CocosGameRuntime;
import com.qx.wuji.apps.R;
import com.qx.wuji.apps.res.widget.toast.ScreenUtils;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

import java.util.Locale;

/**
 * Install listener for the core package. Success goes on to the game's version check; failure
 * reports 10004 and shows a toast.
 */
public class CorePackageInstallCallback implements CocosGameRuntime.PackageInstallListener {
    public final String TAG = "GameCorePkgInstallCb";

    @Override
    public void onInstallStart() {
        Log.d(TAG, "onInstallStart");
    }

    @Override
    public void onSuccess() {
        Log.d(TAG, "onSuccess");
        GameCoreRuntime.getInstance().checkGameVersion();
    }

    @Override
    public void onFailure(Throwable throwable) {
        Log.e(TAG, "onFailure:", throwable);
        GameCoreRuntime.getInstance().reportError("10004");
        // The resource string is used as a format with the throwable as its one argument. The
        // throwable's toString fills the placeholder.
        String tips = String.format(Locale.US,
                GameCoreRuntime.getInstance().getActivity().getString(R.string.runtime_error_on_install_package),
                throwable);
        ScreenUtils.makeText(GameCoreRuntime.getInstance().getActivity(), tips).show();
    }
}
