/*
 * Fetches the user's info for the game engine from the user-info provider, keyed by the current
 * app key. It relays the provider's success string, or its failure code and message, to the
 * engine's handle unchanged.
 */
package com.qx.wuji.games.action.login;

import com.cocos.game.CocosGameHandle;
import com.qx.wuji.apps.runtime.AppPathManager;
import com.qx.wuji.apps.runtime.ActivityTracker;
import com.qx.wuji.games.listener.ResultCallback;

import okhttp3.MediaType;

public class GameUserInfoQuery implements CocosGameHandle.GameUserInfoListener {
    private final String userInfoErrorCode = "04300009";
    final MediaType jsonMediaType = MediaType
            .parse("application/json; charset=utf-8");

    @Override
    public void queryUserInfo(final CocosGameHandle.GameUserInfoHandle userInfoHandle) {
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        // With no ActivityTracker there is no app key, so the query fails with "-1" without
        // calling the provider.
        if (activityTracker == null) {
            userInfoHandle.failure("-1", "getuserinfo fail");
        } else {
            String appKey = activityTracker.getAppKey();
            // The provider answers through ResultCallback, so the handle is told from inside that
            // callback, not before this method returns.
            AppPathManager.getUserInfoProvider().getUserInfo(appKey, new ResultCallback() {
                @Override
                public void onFailure(final String errCode, String errMessage) {
                    userInfoHandle.failure(errCode, errMessage);
                }

                @Override
                public void onSuccess(final String result) {
                    userInfoHandle.success(result);
                }
            });
        }
    }
}
