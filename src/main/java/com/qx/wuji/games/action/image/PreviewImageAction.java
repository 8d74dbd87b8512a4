/*
 * Opens the host image previewer for a list of image URLs, starting at the given index, and
 * reports success once the previewer has been asked to open.
 */
package com.qx.wuji.games.action.image;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.WujiAppActivity;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.games.runtime2.GameCoreRuntime;

import java.util.ArrayList;

public class PreviewImageAction implements CocosGameHandle.GamePreviewImageListener {

    @Override
    public void onPreviewImage(CocosGameHandle.GamePreviewImageHandle gamePreviewImageHandle, int i, ArrayList<String> arrayList) {
        WujiAppActivity gameActivity = GameCoreRuntime.getInstance().getActivity();
        // Without an activity or a list, the handle gets failure and no previewer opens.
        if (gameActivity == null || arrayList == null) {
            gamePreviewImageHandle.failure();
            return;
        }

        String urls[] = new String[arrayList.size()];
        arrayList.toArray(urls);

        AppPathManager.getImageManager().previewImage(gameActivity, urls, i);
        gamePreviewImageHandle.success();
    }
}
