/*
 * Handles a game's request to load a subpackage. It builds the package URL from the app id, the
 * current version and the subpackage root, packs these into a bundle, and starts the download.
 * SubpackageDownloadCallback then installs the package and resolves the handle.
 */
package com.qx.wuji.games.action.subpackage;

import android.os.Bundle;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.games.runtime.RuntimeParams;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

/**
 * 游戏加载分包api
 */
public class SubpackageLoadAction implements CocosGameHandle.GameLoadSubpackageListener {

    @Override
    public void onLoadSubpackage(CocosGameHandle.GameLoadSubpackageHandle loadSubpackageHandle, String subpackageRoot) {
        String version = ActivityTracker.getCurrent().getVersion();
        String url = RuntimeParams.buildPackageUrl(ActivityTracker.getAppId(), version, subpackageRoot);
        Bundle bundle = RuntimeParams.buildPackageBundle(ActivityTracker.getAppId(), version, url, "");
        bundle.putString("rt_game_package_subpackage_root", subpackageRoot);
        /* 下载游戏包 */
        GameCoreRuntime.getInstance().getRuntime().downloadGamePackage(bundle, new SubpackageDownloadCallback(loadSubpackageHandle, subpackageRoot));
    }
}
